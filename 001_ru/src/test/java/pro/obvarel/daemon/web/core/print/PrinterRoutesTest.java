/*
 * Prints a queue ticket through the receipt printer route on a stub printer that writes its output
 * to a logger. A log4j WriterAppender on that logger name captures the output. The test posts a
 * queue print request and polls the captured text for the printed block and the ticket fields.
 */
package pro.obvarel.daemon.web.core.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringWriter;

import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.Services;
import pro.obvarel.daemon.web.RoutesSupport;
import ru.torteza.hdw.dev.printer.PrinterFactory;
import ru.torteza.hdw.dev.printer.driver.PrinterAccess;

/**
 * The receipt printer root, registered as ObvarelApplication does from printer.properties, on the
 * stub printer, which prints into its log.
 */
class PrinterRoutesTest {
    @TempDir
    File dir;

    private RoutesSupport app;

    @AfterEach
    void tearDown() {
        app.close();
    }

    @Test
    void queueTicketIsPrinted() throws Exception {
        app = new RoutesSupport(dir, "{\"id\":12,\"name\":\"Point 12\"}");
        // The point named Point 12 is registered with Services; the ticket check below looks for
        // that name.
        Services.register(app.references);
        StringWriter printed = new StringWriter();
        // The appender is attached under the same name as the slf4j logger given to the printer,
        // so its output lands in the StringWriter when slf4j writes through log4j.
        org.apache.log4j.Logger.getLogger("printer-routes").addAppender(new WriterAppender(new SimpleLayout(), printed));
        PrinterAccess printerAccess = PrinterFactory.createFromFile(
                RoutesSupport.write(dir, "printer.properties", "class=stub\n"), LoggerFactory.getLogger("printer-routes"));
        app.start(printerAccess.getThreads());
        app.router.register("/obvarel/local/printer/main", new PrinterHandler(app.webServer, printerAccess.getPrinter()));

        // The number A042 must show up in bold in the printed ticket.
        assertEquals(0, app.post("/obvarel/local/printer/main/print/queue", null,
                "{\"id\":1,\"number\":\"A042\",\"seat\":\"7\"}").getCode());

        // Polls up to 100 × 100 ms = 10 s, since the route has already answered before the ticket
        // is printed.
        for (int i = 0; i < 100 && !printed.toString().contains("Print block"); i++) {
            Thread.sleep(100);
        }
        // the ticket as the bundled queue.vm lays it out
        assertTrue(printed.toString().contains("Point 12<br>") && printed.toString().contains("<b>A042</b>"), printed.toString());
    }
}
