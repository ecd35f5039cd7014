/*
 * Runs the NV200 driver thread against SspPortSupport, a simulated SSP note validator, with box
 * storage in a temporary directory. startReady builds the driver, starts its first thread and
 * waits for state 0. The tests then enable cash-in with a test Operation and drive the device
 * either by queuing poll events or by making answers carry the wrong sequence flag. One test
 * follows a note to the operation and to the first box's counts. The other checks that enable
 * reaches the device again after the link is lost and set up anew.
 */
package ru.torteza.hardware.bvr.nv200;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import ru.ralriro.currency.Denomination;
import ru.ralriro.model.hardware.BoxId;
import ru.torteza.hardware.proto.essp.SspPortSupport;
import ru.torteza.hdw.dev.cashacc.CashInFinishListener;
import ru.torteza.hdw.dev.cashacc.CashInOperation;
import ru.torteza.hdw.dev.cpd.CashDriver;
import ru.torteza.io.ByteUtil;
import ru.torteza.storage.cash.Box;
import ru.torteza.storage.io.DurableSerializator;
import ru.torteza.storage.io.StoragePaths;

class NV200CashAcceptorTest {

    @TempDir
    Path dir;

    /**
     * The driver thread of the running test, kept so stop can interrupt it.
     */
    private Thread thread;

    @AfterEach
    void stop() {
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Test
    void stackedNoteReachesOperationAndStorage() throws Exception {
        SspPortSupport port = new SspPortSupport();
        CashDriver driver = startReady(port);

        Operation operation = new Operation();
        driver.getDevice().getCashIn().enable(operation);
        // read and credited on channel 1, then stacked
        port.events.add(ByteUtil.toBytes(0xEF, 0x01, 0xEE, 0x01, 0xEB));
        // poll returns null if no note is recorded within 5 seconds, and the next line then fails.
        Denomination note = operation.recorded.poll(5, TimeUnit.SECONDS);

        assertEquals("RUB", note.getNominal().getCurrency());
        assertEquals(10000, note.getNominal().getValue());
        // the box is counted on the driver thread right after the operation hears of the note
        Box box = driver.getDevice().getStorage().getBoxes()[0];
        // Checks up to 50 times, 100 ms apart, so about 5 seconds in all.
        for (int i = 0; i < 50 && box.getCounts().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(Map.of(note, 1), box.getCounts());
    }

    @Test
    void enableIsSentAgainAfterReconnect() throws Exception {
        SspPortSupport port = new SspPortSupport();
        CashDriver driver = startReady(port);
        driver.getDevice().getCashIn().enable(new Operation());
        // Enable is sent from the driver thread, so the test polls up to 5 seconds for the port to
        // see it.
        for (int i = 0; i < 50 && !port.enabled; i++) {
            Thread.sleep(100);
        }
        assertTrue(port.enabled);

        // answers go astray for a while, so the driver drops the link and sets the device up again
        int disables = port.disables.get();
        port.lostSequence = true;
        Thread.sleep(1000);
        port.lostSequence = false;
        // Waits up to 10 seconds for a new disable, which also clears enabled in the port, so
        // enabled being true afterwards means enable was sent again.
        for (int i = 0; i < 100 && port.disables.get() == disables; i++) {
            Thread.sleep(100);
        }
        // Then up to 2 more seconds for that enable.
        for (int i = 0; i < 20 && !port.enabled; i++) {
            Thread.sleep(100);
        }
        assertTrue(port.enabled);
    }

    private CashDriver startReady(SspPortSupport port) throws Exception {
        // Box storage is written under the per-test temporary directory, so each test starts with
        // fresh storage files.
        CashDriver driver = new Factory().create(port, new DurableSerializator(new StoragePaths(dir.toString(), "bvr.0{0}")),
                LoggerFactory.getLogger(NV200CashAcceptorTest.class), null);
        BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
        driver.getDevice().addStateListener(state -> states.add(state.getState()));
        // Only the first thread of the driver is started and later interrupted.
        thread = driver.getThreads().get(0);
        thread.start();
        // ready once setup and key exchange are done
        assertEquals(0, states.poll(10, TimeUnit.SECONDS));
        return driver;
    }

    /**
     * A CashInOperation that accepts every denomination and queues each recorded note for the test
     * to read; the listener and fraud methods do nothing.
     */
    private static class Operation implements CashInOperation {
        final BlockingQueue<Denomination> recorded = new LinkedBlockingQueue<>();

        @Override
        public boolean accepts(Denomination denom) {
            return true;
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
