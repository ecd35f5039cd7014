/*
 * Drives the document printer routes on an emulated printer that keeps its paper count in a
 * counter file. The test sets the count, adds to it and reads it back, then queues a print of a
 * small PDF file. A print request without documents must be refused with code 107.
 */
package pro.obvarel.daemon.web.core.print;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pro.obvarel.daemon.web.RoutesSupport;
import ru.torteza.hdw.dev.printer.document.DocumentPrinterFactory;
import ru.torteza.hdw.dev.printer.document.PrinterHolder;

/**
 * The document printer root, registered as ObvarelApplication does from documentprn.properties,
 * on the emulator printer.
 */
class DocumentPrinterRoutesTest {
    @TempDir
    File dir;

    private RoutesSupport app;

    @AfterEach
    void tearDown() {
        app.close();
    }

    @Test
    void paperCountIsKeptAndDocumentsAreQueued() throws Exception {
        app = new RoutesSupport(dir, "{\"id\":12}");
        PrinterHolder printerHolder = DocumentPrinterFactory.create(
                RoutesSupport.write(dir, "documentprn.properties", "type=emulator\n"), new File(dir, "counter"));
        app.start(printerHolder.getThreads());
        app.router.register("/obvarel/local/printer/document", new DocumentPrinterHandler(app.webServer, printerHolder.getPrinter()));

        assertEquals(0, app.post("/obvarel/local/printer/document/count/set", null, "{\"value\":20}").getCode());
        assertEquals(0, app.post("/obvarel/local/printer/document/count/add", null, "{\"value\":15}").getCode());
        // Set to 20, then add 15, gives 35, so add increases the count rather than replacing it.
        assertEquals(35, app.get("/obvarel/local/printer/document/count", null).getData());

        // The file holds only the PDF header line.
        File pdf = RoutesSupport.write(dir, "doc.pdf", "%PDF-1.4");
        // Backslashes become slashes so a Windows path stays valid inside the JSON string.
        assertEquals(0, app.post("/obvarel/local/printer/document/print", null, "{\"id\":\"1\",\"documents\":[{\"file\":\""
                + pdf.getAbsolutePath().replace("\\", "/") + "\",\"mimeType\":\"application/pdf\",\"encoding\":\"none\",\"numberCopies\":1}]}").getCode());
        // a print request without its documents is refused
        assertEquals(107, app.post("/obvarel/local/printer/document/print", null, "{\"id\":\"2\"}").getCode());
    }
}
