/*
 * Static holder for the shared UpdateState and ReferencesStorage, and scheduler of update checks
 * on the app runner. When setState receives its first state, it schedules the first UpdateChecker,
 * but only if AppConfig enabled updates at class initialisation. From then on, units and listeners
 * keep the loop going by calling scheduleNext. Delays come from the update profile, with fixed
 * defaults when there is none. The references must be set before the first check runs, because the
 * delay getters dereference them.
 */
package pro.obvarel.daemon.update;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.Services;
import pro.obvarel.daemon.app.AppConfig;
import pro.obvarel.daemon.references.ReferencesStorage;
import pro.obvarel.model2.ref.UpdateProfileDto;

/**
 * Obvarel Updater
 * Schedules the checks of application, resources and advertising updates.
 */
public final class ObvarelUpdater {

    /** Whether the first update check is scheduled. */
    private static final boolean firstCheckEnabled = AppConfig.isUpdateActive();

    private static final Logger logger = LoggerFactory.getLogger(ObvarelUpdater.class);

    /**
     * Null until the first setState; UpdateChecker reads it on every run.
     */
    private static UpdateState state;
    private static ReferencesStorage references;

    public static void setReferences(ReferencesStorage references) {
        if (references == null) {
            throw new IllegalArgumentException("ReferencesStorage is null");
        }
        ObvarelUpdater.references = references;
    }

    static UpdateState getState() {
        return state;
    }

    static ReferencesStorage getReferences() {
        return references;
    }

    /**
     * The delay is in minutes; with no update profile, both the emergency and normal paths wait 60
     * minutes.
     */
    static void scheduleNext(boolean emergency) {
        int after = emergency ? getEmergencyFrequency() : getNormalFrequency();
        logger.info("Schedule new update in {} minutes", after);
        Services.getAppRunner().schedule(new UpdateChecker(), after, TimeUnit.MINUTES);
    }

    public static void setState(UpdateState newState) {
        if (newState == null) {
            throw new IllegalArgumentException("Null update state");
        }
        // An equal state is ignored. A later change schedules nothing new, because the running
        // loop picks it up through getState on its next check.
        if (!newState.equals(state)) {
            logger.info("Change update state: {}", newState);
            boolean firstTimeInit = state == null;
            state = newState;
            // Only the first state starts the cycle, so the loop is never started twice.
            if (firstTimeInit) {
                // ** activate first run
                scheduleFirstCheck();
            }
        }
    }

    /**
     * Always schedules an AdChecker, and the delay is given in seconds.
     */
    public static void retryAfter(int seconds) {
        Services.getAppRunner().schedule(new AdChecker(), seconds, TimeUnit.SECONDS);
    }

    private static void scheduleFirstCheck() {
        if (firstCheckEnabled) {
            // Unlike scheduleNext, this delay is in seconds; with no profile it is 3 seconds.
            int after = getFirstCheckDelay();
            logger.info("First check after {} sec.", after);
            Services.getAppRunner().schedule(new UpdateChecker(), after, TimeUnit.SECONDS);
        }
    }

    private static int getFirstCheckDelay() {
        UpdateProfileDto profile = getReferences().getReferences().getUpdateProfile();
        return profile != null ? profile.getFirstCheck() : 3;
    }

    private static int getEmergencyFrequency() {
        UpdateProfileDto profile = getReferences().getReferences().getUpdateProfile();
        return profile != null ? profile.getFrequencyEmergency() : 60;
    }

    private static int getNormalFrequency() {
        UpdateProfileDto profile = getReferences().getReferences().getUpdateProfile();
        return profile != null ? profile.getFrequencyNormal() : 60;
    }
}
