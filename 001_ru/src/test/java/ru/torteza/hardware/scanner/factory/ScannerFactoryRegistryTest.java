/*
 * Checks that a scanner provider built from a doc-reader.properties file in a temporary directory
 * scans with the emulator and refuses bad settings. Each test writes the file with write and
 * passes it, with the same directory, to ScannerFactoryRegistry.createFromFile. The passport test
 * starts the provider's threads before it submits a scan task. Its listener puts either the result
 * or an "error" marker into one queue, which the test then polls.
 */
package ru.torteza.hardware.scanner.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.torteza.hardware.scanner.DocScannerResult;
import ru.torteza.hardware.scanner.DocScannerTask;
import ru.torteza.hardware.scanner.DocumentData;
import ru.torteza.hardware.scanner.ScannerCreatingException;
import ru.torteza.hardware.scanner.ScannerDriverProvider;
import ru.torteza.hardware.scanner.ScannerListener;

/**
 * doc-reader.properties as the daemon reads it, with the emulator scanner.
 */
class ScannerFactoryRegistryTest {

    @TempDir
    Path dir;

    /**
     * Each call overwrites the same file, so the second write in rejectsMissingOrUnknownType
     * replaces the first.
     */
    private File write(String text) throws Exception {
        File file = dir.resolve("doc-reader.properties").toFile();
        Files.writeString(file.toPath(), text);
        return file;
    }

    @Test
    void emulatorRecognizesPassport() throws Exception {
        ScannerDriverProvider provider = ScannerFactoryRegistry.createFromFile(write("type=emulator\ntimeout=50\n"), dir.toFile());
        // Daemon threads let the JVM exit even though the test never stops these driver threads.
        provider.getThreads().forEach(t -> { t.setDaemon(true); t.start(); });

        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        provider.getScanner().startTask(new DocScannerTask(DocScannerTask.DocType.PASSPORT.getValue(), "RUS", new ScannerListener() {
            @Override
            public void onResult(DocScannerResult result) {
                results.add(result);
            }

            @Override
            public void onError() {
                results.add("error");
            }
        }));

        // If nothing arrives within 20 seconds, poll returns null and getMrzData throws; if the
        // "error" marker arrives, the cast fails, so either failure breaks the test.
        DocScannerResult scan = (DocScannerResult) results.poll(20, TimeUnit.SECONDS);
        assertEquals(DocumentData.DocumentType.Passport, scan.getMrzData().getType());
        assertNotNull(scan.getPageImage());
    }

    @Test
    void rejectsMissingOrUnknownType() throws Exception {
        // A file with no type line and a file with an unrecognised type must both fail inside
        // createFromFile.
        assertThrows(ScannerCreatingException.class, () -> ScannerFactoryRegistry.createFromFile(write("timeout=50\n"), dir.toFile()));
        assertThrows(ScannerCreatingException.class, () -> ScannerFactoryRegistry.createFromFile(write("type=nosuch\n"), dir.toFile()));
    }
}
