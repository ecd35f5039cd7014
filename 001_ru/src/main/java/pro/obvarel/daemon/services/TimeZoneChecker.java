/*
 * Applies a configured time zone once. It validates the zone, sets it through the platform manager
 * and then requests a software restart, recording time sync as the cause.
 */
package pro.obvarel.daemon.services;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.Services;
import pro.obvarel.platform.services.TimeServiceException;
import pro.obvarel.platform.services.TimeZoneManager;

import ru.torteza.daemon.diagnostics.ErrorTracker;
import ru.torteza.daemon.reboot.ActionCause;
import ru.torteza.daemon.reboot.ExitAction;
import ru.torteza.daemon.reboot.ExitCode;

public class TimeZoneChecker implements Runnable {

    private final Logger logger = LoggerFactory.getLogger("pro.obvarel.daemon.services.TimeZoneChecker");
    private final String timezone;

    public TimeZoneChecker(String timezone) {
        this.timezone = timezone;
    }

    @Override
    public void run() {
        logger.info("Try to set timezone: {}, validate", timezone);

        try {
            // An unsupported zone is logged and tracked as an error, and the method returns
            // without changing the zone or requesting a restart.
            if (!TimeZoneManager.isTimeZoneSupported(timezone)) {
                logger.error("Not valid timezone, skip");
                ErrorTracker.logError("Not valid timezone: '" + timezone + "'");
                return;
            }

            logger.info("Set timezone");
            TimeZoneManager.setTimeZone(timezone);

            logger.info("Done, set restart software flag");
            Services.getReboot().stop(new ExitAction(ExitCode.RESTART_SOFTWARE, ActionCause.TIME_SYNC));

            logger.info("Done!");
        } catch (TimeServiceException e) {
            logger.error("Error on set timezone: {}", e);
            ErrorTracker.logException(e);
        }
    }

}
