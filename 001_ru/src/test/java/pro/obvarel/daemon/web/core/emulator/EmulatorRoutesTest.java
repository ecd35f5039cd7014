/*
 * Wires the general emulator handler and a printer emulator handler below it onto one dispatcher,
 * with recording Lifecycle objects in place of devices. State switches are sent as GET requests,
 * and the recorders show which lifecycle call each switch made.
 */
package pro.obvarel.daemon.web.core.emulator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import pro.obvarel.daemon.webserver.UrlDispatcher;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.handler.HandlerRegistry;
import ru.torteza.hdw.dev.Lifecycle;

/**
 * The emulator state switches, registered as ObvarelApplication does: the general emulator root
 * and the printer emulator below it.
 */
class EmulatorRoutesTest {

    /**
     * Records start and stop calls in order so the test can compare the whole sequence.
     */
    private static class Recorder implements Lifecycle {
        final List<String> calls = new ArrayList<>();

        @Override
        public void start() {
            calls.add("start");
        }

        @Override
        public void stop() {
            calls.add("stop");
        }
    }

    @Test
    void stateSwitchesReachTheEmulator() {
        HandlerRegistry router = new HandlerRegistry();
        WebServer webServer = new WebServer(7171, router);
        EmulatorHandler emulatorHandler = new EmulatorHandler(webServer);
        router.register("/obvarel/local/emulator", emulatorHandler);
        Recorder rfid = new Recorder();
        Recorder printer = new Recorder();
        // rfid is added to the general handler by name, while the printer gets a route of its own
        // below it.
        emulatorHandler.addEmulator("rfid", rfid);
        router.register("/obvarel/local/emulator/printer", new PrinterEmulatorHandler(webServer, printer));
        UrlDispatcher dispatcher = new UrlDispatcher(router);

        // Going by the assertions below, switching to error calls start and switching to normal
        // calls stop.
        assertEquals(0, dispatcher.dispatch("GET", "/obvarel/local/emulator/rfid/state/error", new HashMap<>(), new HashMap<>(), null).getCode());
        assertEquals(0, dispatcher.dispatch("GET", "/obvarel/local/emulator/rfid/state/normal", new HashMap<>(), new HashMap<>(), null).getCode());
        assertEquals(0, dispatcher.dispatch("GET", "/obvarel/local/emulator/printer/state/error", new HashMap<>(), new HashMap<>(), null).getCode());
        // A name no emulator was added under is answered with code -5.
        assertEquals(-5, dispatcher.dispatch("GET", "/obvarel/local/emulator/scales/state/error", new HashMap<>(), new HashMap<>(), null).getCode());

        assertEquals(List.of("start", "stop"), rfid.calls);
        // The printer only got the error switch, so only start is recorded.
        assertEquals(List.of("start"), printer.calls);
        webServer.stop();
    }
}
