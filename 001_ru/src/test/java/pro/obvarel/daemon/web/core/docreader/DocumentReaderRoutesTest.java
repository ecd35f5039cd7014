/*
 * Runs document recognition on an emulated scanner built from a properties file, through the
 * reader routes of the harness. Each test builds its own harness and scanner, starts the scanner
 * threads, registers the handler, posts a recognize request and waits for the success push.
 * Without a data entry the default result must hold MRZ data and a saved page image; with data
 * pointing to a JSON file the push must carry that file's dates.
 */
package pro.obvarel.daemon.web.core.docreader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pro.obvarel.daemon.web.RoutesSupport;
import ru.torteza.hardware.scanner.ScannerDriverProvider;
import ru.torteza.hardware.scanner.factory.ScannerFactoryRegistry;

/**
 * The document reader route, registered as ObvarelApplication does from doc-reader.properties, on
 * the emulator scanner.
 */
class DocumentReaderRoutesTest {
    @TempDir
    File dir;

    private RoutesSupport app;

    @AfterEach
    void tearDown() {
        app.close();
    }

    @Test
    void recognizedPassportIsPushed() throws Exception {
        app = new RoutesSupport(dir, "{\"id\":12}");
        ScannerDriverProvider scannerProvider = ScannerFactoryRegistry.createFromFile(
                RoutesSupport.write(dir, "doc-reader.properties", "type=emulator\n"), dir);
        // Scanner threads run before the request is posted, as the result is delivered later by
        // push.
        app.start(scannerProvider.getThreads());
        app.router.register("/obvarel/local/reader", new DocumentReaderHandler(app.webServer, scannerProvider.getScanner()));

        // The HTTP answer only confirms the request with code 0; the recognition result comes
        // afterwards as a push on the success path.
        assertEquals(0, app.post("/obvarel/local/reader/recognize", null, "{\"documentType\":2,\"countryCode\":\"RUS\"}").getCode());

        String success = app.awaitPush("/obvarel/local/reader/recognize/success");
        assertNotNull(success);
        // the page image is saved and handed on by its path
        assertTrue(success.contains("\"mrzData\"") && success.contains("page.png"), success);
    }

    @Test
    void scanOfTheDataFileIsPushedWithItsDates() throws Exception {
        app = new RoutesSupport(dir, "{\"id\":12}");
        // The scan file holds the MRZ data the emulator hands back, with an issue date and a birth
        // date in ISO form that the push must keep as written.
        File scan = RoutesSupport.write(dir, "scan.json", "{\"mrzData\":{\"type\":\"Passport\",\"country\":\"RUS\",\"issueDate\":\"2006-11-09\","
                + "\"person\":{\"gender\":\"Female\",\"name\":\"ANNA\",\"surname\":\"IVANOVA\",\"birthDate\":\"1980-02-03\"}}}");
        // The data entry points the emulator at the scan file by its absolute path.
        ScannerDriverProvider scannerProvider = ScannerFactoryRegistry.createFromFile(
                RoutesSupport.write(dir, "doc-reader.properties", "type=emulator\ndata=" + scan.getAbsolutePath() + "\n"), dir);
        app.start(scannerProvider.getThreads());
        app.router.register("/obvarel/local/reader", new DocumentReaderHandler(app.webServer, scannerProvider.getScanner()));

        assertEquals(0, app.post("/obvarel/local/reader/recognize", null, "{\"documentType\":2,\"countryCode\":\"RUS\"}").getCode());

        String success = app.awaitPush("/obvarel/local/reader/recognize/success");
        assertNotNull(success);
        assertTrue(success.contains("2006-11-09") && success.contains("1980-02-03"), success);
    }
}
