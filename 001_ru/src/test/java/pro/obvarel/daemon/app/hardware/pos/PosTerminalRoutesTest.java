/*
 * Registers the POS terminal route with no receipt printer on the emulator terminal, and checks
 * that closing the business day queues the terminal's report. A PosDayCloserSender callback on the
 * terminal writes the day close result into the RoutesSupport data storage, which awaitQueued
 * reads back. Before the request, the test waits up to five seconds for the device to report ok.
 */
package pro.obvarel.daemon.app.hardware.pos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pro.obvarel.daemon.web.RoutesSupport;
import ru.torteza.pos.PosDevice;
import ru.torteza.pos.PosFactory;
import ru.torteza.pos.PosHandle;
import ru.torteza.pos.PosTerminal;

/**
 * The POS day close route, registered as ObvarelApplication does from pos.properties (no receipt
 * printer), on the emulator terminal.
 */
class PosTerminalRoutesTest {
    @TempDir
    File dir;

    private RoutesSupport app;

    @AfterEach
    void tearDown() {
        app.close();
    }

    @Test
    void dayCloseReportIsQueued() throws Exception {
        app = new RoutesSupport(dir, "{\"id\":12}");
        // The emulator keeps its files under dir/pos, inside the test's temporary directory.
        PosHandle posHandle = PosFactory.createDevice(RoutesSupport.write(dir, "pos.properties", "type=emulator\n"), new File(dir, "pos"));
        app.start(posHandle.getWorkerThreads());
        PosDevice pos = posHandle.getPos();
        PosTerminal terminal = pos.getTerminal();
        // Registered before the route, so the report of any close request reaches the data
        // storage.
        terminal.registerCallback(new PosDayCloserSender(pos, app.dataStorage));
        app.router.register("/obvarel/local/system/device/pos", new PosTerminalHandler(app.webServer, terminal, null));
        // If the device is still not ok after 50 tries the test goes on anyway, and the close
        // request or the queue check then fails.
        for (int i = 0; i < 50 && !pos.isOk(); i++) {
            Thread.sleep(100);
        }

        // Code 0 only means the request was accepted; the report arrives later through the
        // callback.
        assertEquals(0, app.post("/obvarel/local/system/device/pos/businessday/close", null, "{}").getCode());

        String queued = app.awaitQueued(1);
        // The expected phrase is written without spaces, and the check is that it appears in the
        // queued text.
        assertTrue(queued.contains("Сверкаитогов"), queued);
    }
}
