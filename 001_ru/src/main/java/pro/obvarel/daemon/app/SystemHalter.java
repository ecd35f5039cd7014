/*
 * Halts the JVM with a given exit code after a 30-second delay when it is run on its own thread.
 */
package pro.obvarel.daemon.app;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SystemHalter implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger("pro.obvarel.daemon.app.SystemHalter");

    private final int exitCode;

    public SystemHalter(int exitCode) {
        this.exitCode = exitCode;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(30 * 1000);
            LOG.info("Try to halt");
            // halt skips shutdown hooks and ends the process at once, so the next log line
            // normally never prints; an interrupt during the sleep cancels the halt.
            Runtime.getRuntime().halt(exitCode);
            LOG.info("Halt done");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Throwable e) {
            LOG.error("Error on halt", e);
        }
    }
}
