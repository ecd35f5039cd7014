/*
 * One link in a chain of update steps. execute checks whether the shared UpdateState has any of
 * this unit's flag bits set. If so, it submits an UpdateJob with HTTP transport, an OsFilter, the
 * listener and the three directories, and the listener decides what follows. If not, it runs
 * nextUnit at once on the same thread or, at the end of the chain, schedules the next regular
 * check.
 */
package pro.obvarel.daemon.update;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.daemon.files.FileUtils2;
import ru.torteza.updater5.client.HttpTransport;
import ru.torteza.updater5.client.UpdateJob;
import ru.torteza.updater5.client.UpdateListener;
import ru.torteza.updater5.client.UpdateServerParams;
import ru.torteza.updater5.client.UpdateSystem;

/**
 * Standard update procedure unit.
 * Check the flag, that decides needs update or need no.
 * If update needed, set listener to the updater and run job.
 * If update not active, skip and continue to next one (if exists).
 */
class DefaultUpdateUnit implements UpdateUnit {

    private final Logger logger = LoggerFactory.getLogger(DefaultUpdateUnit.class);

    private final UpdateServerParams serverParams;
    private final UpdateState state;
    /**
     * Bitmask matched with any-bit semantics through UpdateState.hasFlag.
     */
    private final int flags;
    private final File workDir;
    /**
     * Relative directory names, resolved through FileUtils2.getDir only when a job is built.
     */
    private final String updateDir;
    private final String contentDir;
    private final UpdateListener listener;
    /**
     * Used only when this unit is skipped; once a job is submitted, continuing the chain is the
     * listener's job, for example ChainedUpdateListener.proceedToNext.
     */
    private final UpdateUnit nextUnit;

    public DefaultUpdateUnit(UpdateServerParams serverParams, UpdateState state, int flags,
                             File workDir, String updateDir, String contentDir,
                             UpdateListener listener,
                             UpdateUnit nextUnit) {
        // Only the server params, state and work directory are checked; the directory names,
        // listener and next unit may be null.
        if (serverParams == null) {
            throw new IllegalArgumentException("UpdateServerParams is null");
        }
        if (state == null) {
            throw new IllegalArgumentException("UpdateState is null");
        }
        if (workDir == null) {
            throw new IllegalArgumentException("WorkDir is null");
        }
        this.serverParams = serverParams;
        this.state = state;
        this.flags = flags;
        this.workDir = workDir;
        this.updateDir = updateDir;
        this.contentDir = contentDir;
        this.listener = listener;
        this.nextUnit = nextUnit;
    }

    @Override
    public void execute() {
        logger.info("Process={}, update state={}", serverParams, state);
        // Example: a state with flags 4 (JUST_RES) in a unit with flags 1 (JUST_APP) gives 4 & 1 =
        // 0, so the unit skips.
        if (state.hasFlag(flags)) {
            // run this update
            logger.info("Add update job {}", listener);
            // A new OsFilter is built for each job, so the platform is detected again on every
            // execute.
            UpdateJob job = new UpdateJob(
                    new HttpTransport(serverParams),
                    new OsFilter(),
                    listener,
                    workDir,
                    FileUtils2.getDir(updateDir),
                    FileUtils2.getDir(contentDir)
            );
            UpdateSystem.submit(job);
        } else {
            // The end of the chain schedules at the normal frequency, not the emergency one.
            if (nextUnit != null) {
                // run next update
                logger.info("Skip this update, process next");
                nextUnit.execute();
            } else {
                // break
                logger.info("Done!");
                // ** schedule next update
                ObvarelUpdater.scheduleNext(false);
            }
        }

    }
}
