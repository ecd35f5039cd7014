/*
 * Runnable scheduled by ObvarelUpdater, which starts one update pass. If the state has no flags
 * set, it schedules a normal check; if the references or profile URL are missing, it schedules an
 * emergency check. Otherwise it builds a two-unit chain that starts with the application unit and
 * moves on to the resources unit. Each unit has its own server path and staging directories. Every
 * path through the chain ends in scheduleNext or a reboot stop, which keeps the periodic loop
 * going.
 */
package pro.obvarel.daemon.update;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.model.point.ReferencesDto;
import pro.obvarel.model2.ref.UpdateProfileDto;

import ru.torteza.daemon.files.FileUtils2;
import ru.torteza.updater5.client.UpdateServerParams;

/**
 * Perform checking the application and resources update files.
 */
class UpdateChecker implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(UpdateChecker.class);

    @Override
    public void run() {
        logger.info("Check updates");
        // ** get state
        UpdateState state = ObvarelUpdater.getState();
        // The state is never null here: this runnable is only scheduled after
        // ObvarelUpdater.setState has stored a state.
        if (!state.isActive()) {
            // ** skip
            logger.info("Update disable");

            // ** schedule next update
            ObvarelUpdater.scheduleNext(false);
            return;
        }
        ReferencesDto refs = ObvarelUpdater.getReferences().getReferences();
        if (refs == null || !refs.hasUpdateProfileUrl()) {
            // Missing settings use the emergency frequency, so the check returns sooner than on
            // the disabled path.
            logger.info("Update settings is not set, skip");

            // ** schedule next update
            ObvarelUpdater.scheduleNext(true);
            return;
        }
        // ** invoke application first, then resources
        UpdateProfileDto profile = refs.getUpdateProfile();
        logger.info("Profile: {}", profile);

        // Example: if the profile URL without its final slash is X, this unit talks to X/v1/res/.
        // The null listener target and null next unit make it the last link.
        DefaultUpdateUnit resUpdate = new DefaultUpdateUnit(
                new UpdateServerParams(profile.getUrlWithoutFinalSlash() + "/v1/res/", profile.getUsername(), profile.getPassword()),
                state,
                UpdateState.JUST_RES,
                FileUtils2.getWorkDir(),
                "update/res",
                "update/res/content",
                new ResUpdateListener(null),
                null
        );
        // resUpdate is passed twice. The listener runs it when the app is already up to date, and
        // as nextUnit it runs directly when the JUST_APP bit is clear, for example with state
        // flags 4.
        DefaultUpdateUnit appUpdate = new DefaultUpdateUnit(
                new UpdateServerParams(profile.getUrlWithoutFinalSlash() + "/v1/app/", profile.getUsername(), profile.getPassword()),
                state,
                UpdateState.JUST_APP,
                FileUtils2.getWorkDir(),
                "update/app",
                "update/app/content",
                new AppUpdateListener(resUpdate),
                resUpdate
        );
        // ** perform app update
        appUpdate.execute();


    }
}
