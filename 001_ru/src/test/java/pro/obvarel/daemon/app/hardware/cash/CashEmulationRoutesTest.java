/*
 * Registers the bill acceptor emulator route on the manual cashin device and checks that the jam
 * and recover requests change the device state. A state listener, added before the device threads
 * start, feeds each state code into a blocking queue, so the first state reported after start is
 * also seen. The test then reads the states in order: 0 after start, 4 after the jam request, and
 * 0 again after recover.
 */
package pro.obvarel.daemon.app.hardware.cash;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pro.obvarel.daemon.web.RoutesSupport;
import ru.torteza.hdw.dev.cpd.CashDriver;
import ru.torteza.hdw.dev.cpd.CashInFactory;
import ru.torteza.storage.io.DurableSerializator;
import ru.torteza.storage.io.StoragePaths;

/**
 * The bill acceptor emulator route, registered as ObvarelApplication does from cashin.properties,
 * on the manual emulator.
 */
class CashEmulationRoutesTest {
    @TempDir
    File dir;

    private RoutesSupport app;

    @AfterEach
    void tearDown() {
        app.close();
    }

    @Test
    void jamAndRecoverReachTheDeviceState() throws Exception {
        app = new RoutesSupport(dir, "{\"id\":12}");
        CashDriver bvrHolder = CashInFactory.create(RoutesSupport.write(dir, "cashin.properties", "type=manual\ncurrency=RUB\n"),
                new DurableSerializator(new StoragePaths(new File(dir, "cash").getAbsolutePath(), "bvr.0{0}")));
        // Unbounded, so the listener's add never blocks or fails, whatever thread the device
        // reports on.
        BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
        bvrHolder.getDevice().addStateListener(state -> states.add(state.getState()));
        app.start(bvrHolder.getThreads());
        app.router.register("/obvarel/local/system/device/cash/emulator", new CashEmulationHandler(app.webServer, bvrHolder.getDriverControl()));
        // poll returns null after five seconds, and assertEquals then fails because null is not 0.
        assertEquals(0, states.poll(5, TimeUnit.SECONDS));

        // The route is spelled "jamm", and the request has to use that spelling.
        assertEquals(0, app.post("/obvarel/local/system/device/cash/emulator/jamm", null, "{}").getCode());
        assertEquals(4, states.poll(5, TimeUnit.SECONDS));
        assertEquals(0, app.post("/obvarel/local/system/device/cash/emulator/recover", null, "{}").getCode());
        // Each poll takes the next state in order, so an extra state between jam and recover would
        // fail this check.
        assertEquals(0, states.poll(5, TimeUnit.SECONDS));
    }
}
