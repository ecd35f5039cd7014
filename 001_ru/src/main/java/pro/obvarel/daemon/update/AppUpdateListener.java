/*
 * Handles the end of the application update unit. When an install is needed, it asks the reboot
 * service to stop with the UPDATE_APP exit code. Otherwise it hands control to the next unit
 * through proceedToNext. Errors go through the inherited ChainedUpdateListener.handleError, which
 * schedules an emergency check.
 */
package pro.obvarel.daemon.update;

import java.io.File;
import java.util.Set;

import pro.obvarel.daemon.Services;

import ru.torteza.daemon.reboot.ActionCause;
import ru.torteza.daemon.reboot.ExitAction;
import ru.torteza.daemon.reboot.ExitCode;

/**
 * On finish if an update was downloaded, schedule restart,
 * or switch to the next update unit.
 */
class AppUpdateListener extends ChainedUpdateListener {

    public AppUpdateListener(UpdateUnit next) {
        super(next);
    }

    @Override
    public void onFinished(boolean needInstall, Set<File> files) {
        logger.info("Success, need install update: {}", needInstall);
        if (needInstall) {
            logger.info("Needs install app update, schedule reboot");
            // On this path the next unit is not executed and no further check is scheduled here.
            Services.getReboot().stop(new ExitAction(ExitCode.UPDATE_APP, ActionCause.UPDATE));
        } else {
            logger.info("Up to date");
            proceedToNext();
        }
    }

    @Override
    public String toString() {
        return "AppUpdateListener{" +
                '}';
    }
}
