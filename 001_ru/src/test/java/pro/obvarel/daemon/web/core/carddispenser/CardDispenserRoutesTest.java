/*
 * Issues a card from an emulated dispenser loaded from a YAML file and checks the result push. The
 * test builds the machine, starts each driver's threads in the harness, registers the handler,
 * waits for the first dispenser to report ok, then checks status and posts a dispense request. The
 * card issue is confirmed by a push that repeats the request id and carries the emulator's
 * barcode.
 */
package pro.obvarel.daemon.web.core.carddispenser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pro.obvarel.daemon.web.RoutesSupport;
import ru.torteza.hdw.dev.cvd.DispenserHandle;
import ru.torteza.hdw.dev.cvd.machine.DispenserMachine;
import ru.torteza.hdw.dev.cvd.machine.DispenserMachineFactory;

/**
 * The card dispenser root, registered as ObvarelApplication does from card-dispenser.yml, on the
 * emulator dispenser.
 */
class CardDispenserRoutesTest {
    /**
     * One device on COM1 holding 5 gold cards; its single test case issues barcode 12345 with no
     * pause through the CardIssued and CardTaken states, and the push assertion looks for that
     * barcode.
     */
    private static final String MACHINE = String.join("\n",
            "type: emulator",
            "capacity: {main: 100, reject: 10}",
            "dispensing: {userExtractDurationSec: 30, timeoutAction: Capture}",
            "devices:",
            "  - port: COM1",
            "    cardType: {type: gold, title: Gold card}",
            "    emulator:",
            "      cardCount: 5",
            "      testCases:",
            "        - {barcode: '12345', pauseSec: 0, states: [CardIssued, CardTaken]}",
            "");

    @TempDir
    File dir;

    private RoutesSupport app;

    @AfterEach
    void tearDown() {
        app.close();
    }

    @Test
    void dispensedCardIsPushedWithTheRequestId() throws Exception {
        app = new RoutesSupport(dir, "{\"id\":12}");
        DispenserMachine machine = DispenserMachineFactory.loadMachine(RoutesSupport.write(dir, "card-dispenser.yml", MACHINE));
        // Each device has its own handle whose threads are handed to the harness.
        for (DispenserHandle handle : machine.getDrivers()) {
            app.start(handle.getThreads());
        }
        app.router.register("/obvarel/local/card-dispenser", new CardDispenserHandler(app.webServer, machine));
        // Only the first driver is polled, as the setup declares a single device.
        DispenserHandle dispenser = machine.getDrivers().get(0);
        // Waits at most 50 × 100 ms = 5 s for readiness without failing on timeout.
        for (int i = 0; i < 50 && !dispenser.getDispenser().isOk(); i++) {
            Thread.sleep(100);
        }

        assertEquals(0, app.get("/obvarel/local/card-dispenser/status", null).getCode());
        UUID request = UUID.randomUUID();
        // The fresh request id lets the push be matched to this very request.
        assertEquals(0, app.post("/obvarel/local/card-dispenser/dispense", null,
                "{\"requestId\":\"" + request + "\",\"cardType\":\"gold\"}").getCode());

        String issued = app.awaitPush("/obvarel/local/card-dispenser/dispense");
        assertNotNull(issued);
        assertTrue(issued.contains(request.toString()) && issued.contains("12345"), issued);
    }
}
