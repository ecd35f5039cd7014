/*
 * Creates card payment terminals from pos.properties through PosFactory and drives the emulator
 * terminals. start writes the settings, or leaves the file absent when given null, then creates
 * the handle with a data directory beside the file, attaches a state listener and starts the
 * worker threads. Tests wait for a given state with awaitState and run payments whose results and
 * events PaymentListener collects in two queues. Settings that are missing or that name an unknown
 * type still give a device; it reports its own state and refuses payments.
 */
package ru.torteza.pos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.ralriro.currency.Sum;
import ru.ralriro.model.hardware.CardPaymentResult;
import ru.ralriro.model.hardware.DeviceState;

/**
 * pos.properties as the daemon reads it, with the emulator terminals.
 */
class PosFactoryTest {

    @TempDir
    Path dir;

    /**
     * The state listener is attached before the worker threads start, so the first state is queued
     * rather than lost.
     */
    private PosHandle start(String settings, BlockingQueue<DeviceState> states) throws Exception {
        File conf = dir.resolve("pos.properties").toFile();
        if (settings != null) {
            Files.writeString(conf.toPath(), settings);
        }
        PosHandle handle = PosFactory.createDevice(conf, dir.resolve("data").toFile());
        handle.getPos().addStateListener(states::add);
        handle.getWorkerThreads().forEach(t -> { t.setDaemon(true); t.start(); });
        return handle;
    }

    /**
     * Discards states until one with the wanted code arrives and returns it. If 10 seconds pass
     * with no state at all, it returns null, so assertNotNull fails instead of the test hanging.
     * The states it skips are gone for later calls.
     */
    private static DeviceState awaitState(BlockingQueue<DeviceState> states, int state) throws InterruptedException {
        DeviceState s;
        do {
            s = states.poll(10, TimeUnit.SECONDS);
        } while (s != null && s.getState() != state);
        return s;
    }

    /**
     * Outcome callbacks (a payment result or an error cause) go to results and progress callbacks
     * (status codes and messages) go to events, so the outcome and the sequence can be checked
     * separately.
     */
    private static class PaymentListener implements PosResultListener, PosEventListener {
        final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

        @Override
        public void onPaymentResult(CardPaymentResult result) {
            results.add(result);
        }

        @Override
        public void onError(ErrorCause cause) {
            results.add(cause);
        }

        @Override
        public void onStatusCode(int code) {
            events.add(code);
        }

        @Override
        public void onMessage(String message) {
            events.add(message);
        }
    }

    @Test
    void emulatorPaysAndClosesTheBusinessDay() throws Exception {
        BlockingQueue<DeviceState> states = new LinkedBlockingQueue<>();
        PosHandle handle = start("type=emulator\n", states);
        PosDevice pos = handle.getPos();
        assertNotNull(awaitState(states, 0));

        PaymentListener listener = new PaymentListener();
        Sum sum = new Sum(15000, "RUB");
        pos.startOperation(new PosPaymentRequest(1, sum, listener, listener));
        // isBusy is read right after startOperation returns, while the payment is still running.
        assertTrue(pos.isBusy());
        // If onError had queued an ErrorCause instead of a result, the cast throws
        // ClassCastException.
        CardPaymentResult paid = (CardPaymentResult) listener.results.poll(10, TimeUnit.SECONDS);
        assertEquals(sum, paid.getPaymentSum());
        // Polling without a timeout relies on codes 1, 2 and 3 all being queued, in that order, by
        // the time the result arrives.
        assertEquals(1, listener.events.poll());
        assertEquals(2, listener.events.poll());
        assertEquals(3, listener.events.poll());
        assertTrue(!pos.isBusy());

        // the close result reaches both the caller and the registered callbacks
        BlockingQueue<PosTerminal.TerminalResult> registered = new LinkedBlockingQueue<>();
        BlockingQueue<PosTerminal.TerminalResult> closed = new LinkedBlockingQueue<>();
        PosTerminal terminal = pos.getTerminal();
        // The callback is registered before the close job is added, so it is in place when the job
        // finishes.
        terminal.registerCallback(registered::add);
        terminal.addCloseDayJob(closed::add);
        PosTerminal.TerminalResult result = closed.poll(10, TimeUnit.SECONDS);
        assertTrue(result.isSuccess());
        assertTrue(result.getDoc().contains("Сверка итогов"));
        assertEquals(result, registered.poll(1, TimeUnit.SECONDS));
    }

    @Test
    void emulatorRefusesPaymentsInTheErrorState() throws Exception {
        BlockingQueue<DeviceState> states = new LinkedBlockingQueue<>();
        // bio=false leaves the bio listener getter returning null.
        PosHandle handle = start("type=emulator\nbio=false\n", states);
        PosDevice pos = handle.getPos();
        assertNotNull(awaitState(states, 0));
        assertNull(pos.getSberBioListener());

        // Starting the hardware handle puts the emulator in state -7 at once, since getState is
        // read without waiting. In that state startOperation throws, and stopping the handle
        // returns the state to 0.
        handle.getHardware().start();
        assertEquals(-7, pos.getState().getState());
        PaymentListener listener = new PaymentListener();
        assertThrows(TortezaPosException.class,
                () -> pos.startOperation(new PosPaymentRequest(2, new Sum(100, "RUB"), listener, listener)));

        handle.getHardware().stop();
        assertEquals(0, pos.getState().getState());
    }

    @Test
    void advancedEmulatorReportsThePinInput() throws Exception {
        BlockingQueue<DeviceState> states = new LinkedBlockingQueue<>();
        PosHandle handle = start("type=emulator@advanced\n", states);
        PosDevice pos = handle.getPos();
        assertNotNull(awaitState(states, 0));
        assertNotNull(pos.getSberBioListener());

        PaymentListener listener = new PaymentListener();
        // containsAll checks only that codes 1 to 3 and the messages "*" and "****" are present,
        // not their order or any extra events.
        pos.startOperation(new PosPaymentRequest(3, new Sum(1500000, "RUB"), listener, listener));
        assertTrue(listener.results.poll(20, TimeUnit.SECONDS) instanceof CardPaymentResult);
        assertTrue(listener.events.containsAll(java.util.List.of(1, 2, 3, "*", "****")));
    }

    @Test
    void advancedEmulatorSkipsThePinWhenNotRequired() throws Exception {
        BlockingQueue<DeviceState> states = new LinkedBlockingQueue<>();
        // With pin-require=false the events must be exactly 1 then 3. Copying the queue into a
        // list compares them in arrival order.
        PosDevice pos = start("type=emulator@advanced\npin-require=false\n", states).getPos();
        assertNotNull(awaitState(states, 0));

        PaymentListener listener = new PaymentListener();
        pos.startOperation(new PosPaymentRequest(5, new Sum(1500000, "RUB"), listener, listener));
        assertTrue(listener.results.poll(20, TimeUnit.SECONDS) instanceof CardPaymentResult);
        assertEquals(java.util.List.of(1, 3), new java.util.ArrayList<>(listener.events));
    }

    @Test
    void missingOrWrongSettingsGiveAStubThatRefusesPayments() throws Exception {
        BlockingQueue<DeviceState> states = new LinkedBlockingQueue<>();
        // Both devices feed one queue: the missing file must produce state -100, and the unknown
        // type state -1 after it.
        PosDevice missing = start(null, states).getPos();
        assertNotNull(awaitState(states, -100));
        PosDevice unknown = start("type=nosuch\n", states).getPos();
        assertNotNull(awaitState(states, -1));
        // Neither stub has a terminal, and the stub for the missing file refuses a payment with
        // TortezaPosException.
        assertNull(missing.getTerminal());
        PaymentListener listener = new PaymentListener();
        assertThrows(TortezaPosException.class,
                () -> missing.startOperation(new PosPaymentRequest(4, new Sum(100, "RUB"), listener, listener)));
        assertNull(unknown.getTerminal());
    }
}
