/*
 * Exercises the cash-in driver that CashInFactory builds from cashin.properties and a
 * DurableSerializator over its own data directory. The manual emulator's DriverControl is used to
 * insert notes and to raise faults. Each test starts the driver's first thread and keeps it in
 * driverThread, so stopDriver can interrupt it afterwards. Tests enable the cash-in module with an
 * Operation, insert notes, then disable it and call waitSafe; the operation stays attached until
 * waitSafe returns. Operation puts every denomination it is given for a box into a queue, and can
 * be told to refuse notes.
 */
package ru.torteza.hdw.dev.cpd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.ralriro.currency.Denomination;
import ru.ralriro.model.hardware.BoxId;
import ru.torteza.hdw.CreatingException;
import ru.torteza.hdw.dev.cashacc.CashInFinishListener;
import ru.torteza.hdw.dev.cashacc.CashInOperation;
import ru.torteza.storage.cash.Box;
import ru.torteza.storage.cash.CashCollection;
import ru.torteza.storage.io.DurableSerializator;
import ru.torteza.storage.io.StoragePaths;

/**
 * cashin.properties as the daemon reads it, with the manual (emulator) bill acceptor.
 */
class CashInFactoryTest {

    @TempDir
    Path dir;

    /**
     * Holds the started thread so stopDriver can interrupt it; it stays null when create throws.
     */
    private Thread driverThread;

    @AfterEach
    void stopDriver() {
        if (driverThread != null) {
            driverThread.interrupt();
        }
    }

    private CashDriver create(String text) throws Exception {
        File conf = dir.resolve("cashin.properties").toFile();
        Files.writeString(conf.toPath(), text);
        // each driver locks its own storage files
        Path data = Files.createTempDirectory(dir, "cash");
        // The conf file and the fresh data directory are both inside the per-test temp directory,
        // so nothing outlives the test.
        return CashInFactory.create(conf, new DurableSerializator(new StoragePaths(data.toString(), "bvr.0{0}")));
    }

    @Test
    void insertedNoteReachesOperationAndStorage() throws Exception {
        CashDriver driver = create("type=manual\ncurrency=RUB\n");
        // Only the first of the driver's threads is started and later interrupted.
        driverThread = driver.getThreads().get(0);
        driverThread.start();
        CashInDevice device = driver.getDevice();
        Operation operation = new Operation();

        // The operation must be enabled before notes are inserted, or nothing can be credited to
        // it.
        device.getCashIn().enable(operation);
        // without the emulator's stub key a normal note is not credited; a protected-mode one is
        driver.getDriverControl().insertNote(1, DriverControl.Type.NORMAL);
        // When nothing is recorded within two seconds, the normal note was not credited.
        assertEquals(null, operation.recorded.poll(2, TimeUnit.SECONDS));
        driver.getDriverControl().insertNote(1, DriverControl.Type.PROTECTED);
        Denomination note = operation.recorded.poll(5, TimeUnit.SECONDS);
        // disable followed by waitSafe ends the operation before the box is inspected.
        device.getCashIn().disable();
        device.getCashIn().waitSafe();

        assertNotNull(note);
        assertEquals("RUB", note.getNominal().getCurrency());
        Box box = device.getStorage().getBoxes()[0];
        // The credited note sits in the first box with a count of 1.
        assertEquals(Map.of(note, 1), box.getCounts());
        // collection empties the box and hands over what it held
        CashCollection collection = box.collect();
        assertEquals(Map.of(note, 1), collection.getCounts());
        assertTrue(box.isEmpty());
    }

    @Test
    void notesAreRefusedByOperationOrWhileDisabled() throws Exception {
        CashDriver driver = create("type=manual\ncurrency=RUB\n");
        driverThread = driver.getThreads().get(0);
        driverThread.start();
        CashInModule cashIn = driver.getDevice().getCashIn();
        Operation operation = new Operation();
        // With refuse set, accepts returns false, so the note inserted while enabled is turned
        // down by the operation.
        operation.refuse = true;

        cashIn.enable(operation);
        driver.getDriverControl().insertNote(0, DriverControl.Type.PROTECTED);
        cashIn.disable();
        // the operation stays until waitSafe, so a second enable is refused
        assertThrows(IllegalStateException.class, () -> cashIn.enable(new Operation()));
        operation.refuse = false;
        // This note comes after disable, with the operation accepting again, so the module being
        // disabled is the only reason for refusing it.
        driver.getDriverControl().insertNote(2, DriverControl.Type.PROTECTED);
        cashIn.waitSafe();

        // Neither note reached recordBox, and the first box stayed empty.
        assertEquals(null, operation.recorded.poll(1, TimeUnit.SECONDS));
        assertTrue(driver.getDevice().getStorage().getBoxes()[0].isEmpty());
    }

    @Test
    void jamStackOutAndRecoverReachDeviceState() throws Exception {
        CashDriver driver = create("type=manual\n");
        BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
        // The listener is added before the thread starts, so the initial state 0 is the first
        // entry in the queue.
        driver.getDevice().addStateListener(state -> states.add(state.getState()));
        driverThread = driver.getThreads().get(0);
        driverThread.start();
        assertEquals(0, states.poll(5, TimeUnit.SECONDS));

        driver.getDriverControl().jam();
        driver.getDriverControl().recover();
        driver.getDriverControl().stackOut();

        // Expected order: 4 after jam, 0 after recover, 2 after stackOut, then 0 again without any
        // further call.
        assertEquals(4, states.poll(5, TimeUnit.SECONDS));
        assertEquals(0, states.poll(5, TimeUnit.SECONDS));
        assertEquals(2, states.poll(5, TimeUnit.SECONDS));
        assertEquals(0, states.poll(5, TimeUnit.SECONDS));
    }

    @Test
    void rejectsUnknownOrInactiveType() throws Exception {
        // An unknown type, active=false and a missing type must each fail in create.
        assertThrows(CreatingException.class, () -> create("type=nosuch\n"));
        assertThrows(CreatingException.class, () -> create("type=manual\nactive=false\n"));
        assertThrows(CreatingException.class, () -> create("currency=RUB\n"));
    }

    /**
     * Operation only records box credits and can refuse notes; completion listeners and fraud
     * reports are ignored.
     */
    private static class Operation implements CashInOperation {
        final BlockingQueue<Denomination> recorded = new LinkedBlockingQueue<>();
        /**
         * volatile because the test thread flips it while accepts may be called from the driver
         * thread.
         */
        volatile boolean refuse;

        @Override
        public boolean accepts(Denomination denom) {
            return !refuse;
        }

        @Override
        public void setCompletionListener(CashInFinishListener listener) {
        }

        @Override
        public void removeCompletionListener(CashInFinishListener listener) {
        }

        @Override
        public String getToken() {
            return "test";
        }

        @Override
        public void recordBox(BoxId boxId, Denomination denom) {
            recorded.add(denom);
        }

        @Override
        public void reportFraud(FraudMarker fraud) {
        }

        @Override
        public String getCurrency() {
            return "RUB";
        }
    }
}
