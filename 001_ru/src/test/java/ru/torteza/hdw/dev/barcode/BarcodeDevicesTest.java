/*
 * Checks barcode device creation from a properties file, and the path from a barcode string to
 * identifier listeners. createFromFile takes the file, a number and a logger, and returns a host
 * whose state source and threads the test uses. The state listener is added before the threads
 * start, so the first reported state reaches the queue. The last test registers a listener on the
 * static IdReaderRegistry and feeds barcodes to an IdentifierBarcodeListener directly.
 */
package ru.torteza.hdw.dev.barcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.hdw.CreatingException;
import ru.torteza.hdw.dev.idr.IdReaderRegistry;
import ru.torteza.hdw.dev.idr.Identifier;
import ru.torteza.hdw.dev.idr.IdentifierListener;

/**
 * barcode*.properties as the daemon reads them, with the stub reader.
 */
class BarcodeDevicesTest {

    @TempDir
    Path dir;

    /**
     * Every call overwrites the same barcode.properties, so only the latest write counts.
     */
    private File write(String text) throws Exception {
        File file = dir.resolve("barcode.properties").toFile();
        Files.writeString(file.toPath(), text);
        return file;
    }

    @Test
    void stubReaderFromFileReportsNormalState() throws Exception {
        BarcodeDeviceHost host = BarcodeDevices.createFromFile(write("type=stub\nport=/dev/ttyS0\n"), 2,
                LoggerFactory.getLogger("barcode"));
        BlockingQueue<DeviceState> states = new LinkedBlockingQueue<>();
        host.getSource().addStateListener(states::add);
        host.getThreads().forEach(Thread::start);

        // The test expects state 0 first; if nothing arrives within 5 seconds, poll returns null
        // and getState throws.
        assertEquals(0, states.poll(5, TimeUnit.SECONDS).getState());
    }

    @Test
    void rejectsBadSettings() throws Exception {
        // The same file that the first test accepts with 2 fails here with 3, so the second
        // argument alone causes this refusal.
        assertThrows(CreatingException.class, () -> BarcodeDevices.createFromFile(
                write("type=stub\nport=/dev/ttyS0\n"), 3, LoggerFactory.getLogger("barcode")));
        // active=false is refused at creation.
        assertThrows(CreatingException.class, () -> BarcodeDevices.createFromFile(
                write("type=stub\nport=/dev/ttyS0\nactive=false\n"), 0, LoggerFactory.getLogger("barcode")));
        // An ignore-duplicates value of 30001 is refused at creation.
        assertThrows(CreatingException.class, () -> BarcodeDevices.createFromFile(
                write("type=stub\nport=/dev/ttyS0\nignore-duplicates=30001\n"), 0, LoggerFactory.getLogger("barcode")));
    }

    @Test
    void barcodesReachIdentifierListenersAsBarcodes() {
        List<Identifier> ids = new CopyOnWriteArrayList<>();
        IdReaderRegistry.addListener(new IdentifierListener() {
            @Override
            public void onIdentified(Identifier identifier) {
                ids.add(identifier);
            }

            @Override
            public void onError() {
            }
        });
        IdentifierBarcodeListener listener = new IdentifierBarcodeListener();
        // The empty barcode must produce no identifier, so only the second call is counted below.
        listener.onBarcode("");
        listener.onBarcode("4600000000001");

        // The registry listener is static, so identifiers from this call are the only ones
        // expected in ids.
        assertEquals(1, ids.size());
        assertEquals(Identifier.Type.Barcode, ids.get(0).getType());
        assertEquals("4600000000001", ids.get(0).getValue());
    }
}
