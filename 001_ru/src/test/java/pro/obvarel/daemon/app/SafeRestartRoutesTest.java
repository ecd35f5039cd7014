/*
 * Asks for a restart through the system route while a local session is open, and checks that the
 * restart waits until that session is closed. SafeReboot is registered with an AppControl whose
 * exit only counts down a latch, so the JVM keeps running and the test can observe the moment of
 * exit. The SessionWatchdog is given to SafeReboot and also added as a web application listener,
 * so closing the session reaches the reboot logic. RoutesSupport is closed by try-with-resources.
 */
package pro.obvarel.daemon.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pro.obvarel.daemon.Services;
import pro.obvarel.daemon.web.ApiPaths.SessionRoutes;
import pro.obvarel.daemon.web.RoutesSupport;
import pro.obvarel.daemon.web.core.session.LocalSessionHandler;
import pro.obvarel.daemon.web.core.system.SystemHandler;
import ru.torteza.daemon.app.AppControl;
import ru.torteza.daemon.reboot.SafeReboot;

/**
 * The restart route asked for while a session is open, with the session watchdog that
 * ObvarelApplication gives SafeReboot and adds to the session holder.
 */
class SafeRestartRoutesTest {
    @TempDir
    File dir;

    @Test
    void restartGoesOnOnceTheOpenSessionCloses() throws Exception {
        // Counted down only by exit, so its state shows whether the restart has gone ahead.
        CountDownLatch exited = new CountDownLatch(1);
        try (RoutesSupport app = new RoutesSupport(dir, "{\"id\":12}")) {
            SessionWatchdog sessionWatchdog = new SessionWatchdog();
            // The registration goes into the static Services registry, which is where
            // SystemHandler's restart path finds SafeReboot.
            Services.register(new SafeReboot(new AppControl() {
                @Override
                public void start() {
                }

                @Override
                public void exit(int exitCode) {
                    exited.countDown();
                }
            }, sessionWatchdog));
            // Without this listener the watchdog would not hear about the session close, and exit
            // would come only after its timeout.
            app.webApp.addListener(sessionWatchdog);
            app.router.register(SessionRoutes.BASE, new LocalSessionHandler(app.webApp, app.webServer));
            app.router.register(SystemHandler.basePath, new SystemHandler(app.webServer, null, app.dataStorage));

            UUID session = app.open("deliveryClient");
            // The restart request gets code 0 at once even though the restart itself is held back.
            assertEquals(0, app.get(SystemHandler.restartUrl, null).getCode());
            // One second without exit shows that the open session is holding the restart.
            assertFalse(exited.await(1, TimeUnit.SECONDS));

            // the watchdog waits up to 480 s: closing the session must end the wait
            assertEquals(0, app.post("/obvarel/local/app/session/close", session, "{}").getCode());
            // Five seconds is far below the watchdog's limit, so reaching exit here means the
            // session close ended the wait.
            assertTrue(exited.await(5, TimeUnit.SECONDS));
        }
    }
}
