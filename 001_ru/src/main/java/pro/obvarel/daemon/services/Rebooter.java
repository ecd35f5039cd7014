/*
 * Scheduled task that asks the global reboot service to stop the daemon with a software-restart
 * exit code, recording a schedule as the cause.
 */
package pro.obvarel.daemon.services;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.Services;

import ru.torteza.daemon.reboot.ActionCause;
import ru.torteza.daemon.reboot.ExitAction;
import ru.torteza.daemon.reboot.ExitCode;

public class Rebooter implements Runnable {

    private final Logger logger = LoggerFactory.getLogger("pro.obvarel.daemon.services.Rebooter");

    @Override
    public void run() {
        logger.info("Scheduled reboot");
        Services.getReboot().stop(new ExitAction(ExitCode.RESTART_SOFTWARE, ActionCause.SCHEDULE));
    }

}
