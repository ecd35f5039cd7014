/*
 * On Linux only, this Runnable waits 40 seconds and then force-kills the current JVM process by
 * its own pid. On any other OS, run returns at once.
 */
package pro.obvarel.daemon.app;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.platform.OperatingSystem;
import pro.obvarel.platform.ProcessExecutor;

public class SystemKiller implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger("pro.obvarel.daemon.app.SystemKiller");

    public void run() {

        if (OperatingSystem.getType() == OperatingSystem.Type.LINUX) {
            try {
                Thread.sleep(1000 * 40);
                long pid = ProcessHandle.current().pid();
                logger.info("Try to kill, pid: {}", pid);
                // A failure reported through throwIfFailed lands in the catch below, where it is
                // only logged and not rethrown.
                ProcessExecutor.execute(new String[]{"kill -9 " + pid}, 10, false).throwIfFailed();
                logger.info("Kill done");
            } catch (Throwable e) {
                logger.error("Error on kill", e);
            }
        }
    }

}
