/*
 * Starts the command server on a free port, sends it a stop and waits for the listener's onStop.
 * It then tries a second start, which must fail because the first server still holds the port.
 */
package ru.torteza.daemon.app;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The command port as Runner binds it and Stopper talks to it.
 */
class CommandServerTest {

    static {
        // Port 0 makes the system pick a free port. The socket is closed at once and only its
        // number is kept, in app.srvport. This runs in a static block so the property is set
        // before any test starts the server.
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("app.srvport", Integer.toString(free.getLocalPort()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void stopCommandReachesListenerAndSecondCopyIsRefused() throws Exception {
        CountDownLatch stopped = new CountDownLatch(1);
        CommandServer.start(new CommandServer.CommandListener() {
            @Override
            public void onStop() {
                stopped.countDown();
            }

            @Override
            public void onCommand(String cmd) {
            }
        });

        CommandServer.sendStop();
        // await returns false if onStop has not run within 5 seconds, which fails the assertion.
        assertTrue(stopped.await(5, TimeUnit.SECONDS));

        // A second copy of the daemon finds the port taken.
        assertThrows(CommanderException.class, () -> CommandServer.start(new CommandServer.CommandListener() {
            @Override
            public void onStop() {
            }

            @Override
            public void onCommand(String cmd) {
            }
        }));
    }
}
