/*
 * Handles the end of the resources update unit. When an install is needed, it asks the reboot
 * service to stop with the UPDATE_RES exit code. Otherwise it calls proceedToNext, which schedules
 * a normal check when there is no next unit, as UpdateChecker builds it. Errors schedule an
 * emergency check through ChainedUpdateListener.
 */
package pro.obvarel.daemon.update;

import java.io.File;
import java.util.Set;

import pro.obvarel.daemon.Services;

import ru.torteza.daemon.reboot.ActionCause;
import ru.torteza.daemon.reboot.ExitAction;
import ru.torteza.daemon.reboot.ExitCode;

/**
 * On finish if an update was downloaded,
 * schedule restart, or switch to the next update unit.
 */
class ResUpdateListener extends ChainedUpdateListener {

    public ResUpdateListener(UpdateUnit next) {
        super(next);
    }

    @Override
    public void onFinished(boolean needInstall, Set<File> files) {
        if (needInstall) {
            // This path neither runs a next unit nor schedules another check.
            logger.info("Needs install resources update, schedule reboot");
            // ** schedule
            Services.getReboot().stop(new ExitAction(ExitCode.UPDATE_RES, ActionCause.UPDATE));

            logger.info("Done! After restarting, you will get the most beautiful app of all time... Also some new bugs...");
        } else {
            logger.info("Up to date");
            proceedToNext();
        }
    }

    @Override
    public String toString() {
        return "ResUpdateListener{" +
                '}';
    }
}
