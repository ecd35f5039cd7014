package pro.obvarel.daemon.app.hardware.kkm;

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

import pro.obvarel.daemon.web.RoutesSupport;
import ru.torteza.hdw.dev.printer.PrinterFactory;
import ru.torteza.hdw.dev.printer.driver.PrinterAccess;

/**
 * The fiscal register's day routes, registered as ObvarelApplication does from printer.properties,
 * on the atol5 driver over the register stand-in of stubs/.
 */
class KkmRoutesTest {
    @TempDir
    File dir;

    private RoutesSupport app;

    @AfterEach
    void tearDown() {
        app.close();
    }

    @Test
    void totalsAndCloseOfTheBusinessDay() throws Exception {
        app = new RoutesSupport(dir, "{\"id\":12}");
        StringWriter log = new StringWriter();
        // The same logger name is passed to the printer factory below, so driver output lands in
        // this writer.
        org.apache.log4j.Logger.getLogger("kkm-routes").addAppender(new WriterAppender(new SimpleLayout(), log));
        PrinterAccess printerAccess = PrinterFactory.createFromFile(RoutesSupport.write(dir, "printer.properties",
                "class=kkm\ntype=atol5\nurl=tcp://127.0.0.1:5555\n"), LoggerFactory.getLogger("kkm-routes"));
        // Driver threads go to RoutesSupport so that close() stops them after the test.
        app.start(printerAccess.getThreads());
        app.router.register("/obvarel/local/system/device/kkm", new KkmHandler(app.webServer, printerAccess.getPrinter()));

        // Totals are asked for before close; the expected log has the result with no report before
        // the one with the shift report.
        assertEquals(0, app.post("/obvarel/local/system/device/kkm/businessday/totals", null, "{}").getCode());
        assertEquals(0, app.post("/obvarel/local/system/device/kkm/businessday/close", null, "{}").getCode());

        // The close report is logged asynchronously, so the test polls up to 150 times at 100 ms,
        // fifteen seconds in all.
        for (int i = 0; i < 150 && !log.toString().contains("report=ShiftReport"); i++) {
            Thread.sleep(100);
        }
        // the X report, then the Z report of the shift the driver opened on connecting
        assertTrue(log.toString().contains("Day report result: DayReportResult{code=0, message='null', report=null}"), log.toString());
        // shiftNumber=1 is the only shift, the one opened by the driver when it connected.
        assertTrue(log.toString().contains("Day report result: DayReportResult{code=0, message='null', report=ShiftReport{shiftNumber=1,"),
                log.toString());
    }
}
