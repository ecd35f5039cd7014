/*
 * Runs a PeriodicalAction about once a day at the time it schedules. The last successful run is
 * remembered across restarts through the modification time of a stamp file named after the action
 * token. The loop asks the action for its time, lets waitAndRun either sleep toward that time or
 * run at once, then pauses 20 minutes and repeats until interrupted. A failed run writes no stamp,
 * so it is retried on a later pass.
 */
package pro.obvarel.daemon.schedule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.daemon.diagnostics.ErrorTracker;

/**
 * Ежесуточное исполнение задачи
 */
public class PeriodicalRunner implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger("pro.obvarel.daemon.system.schedule.PeriodicalRunner");

    private final PeriodicalAction action;
    private final File stampFile;
    /**
     * In-memory run time used when the stamp file cannot be written; it is zero until such a write
     * fails.
     */
    private long unsavedStampTime;

    public PeriodicalRunner(PeriodicalAction job, File timestampFolder) {
        if (job == null) {
            throw new IllegalArgumentException("PeriodicalAction is null");
        }
        if (timestampFolder == null) {
            throw new IllegalArgumentException("TimestampFolder is null");
        }

        this.action = job;
        // The token becomes the file name, so two actions with the same token share one stamp.
        this.stampFile = new File(timestampFolder, job.getToken());
    }

    @Override
    public void run() {
        LOG.info("Start thread");
        LOG.info("Job token: {}", action.getToken());
        while (!Thread.currentThread().isInterrupted()) {
            try {
                LocalTime nextTime = action.getScheduledTime();
                LOG.info("Time to run: {}", nextTime);
                if (nextTime != null) {
                    waitAndRun(nextTime);
                }
                LOG.info("Sleep 20min");
                Thread.sleep(20 * 60 * 1000);
            } catch (InterruptedException e) {
                // Restoring the flag ends the while loop at its next check, so interrupting this
                // thread stops the runner.
                Thread.currentThread().interrupt();
            }
        }
        LOG.info("Stop thread");
    }

    private void waitAndRun(LocalTime localTime) throws InterruptedException {
        Date toRun = nextRunTime(localTime);
        LOG.debug("Try to sleep, next: {}", toRun);
        Date now = new Date();
        long lastMod = lastStampTime();
        long diff = toRun.getTime() - lastMod;
        LOG.debug("LastMod: {} Diff: {}", lastMod, diff);
        // The run waits for the slot only when the last run lies at most one day before it and is
        // not in the future. Example: slot 03:00, now 02:50, last run yesterday at 03:00:05: diff
        // is about 23h59m56s, so the runner sleeps 10 minutes and then runs. If the clock moves
        // back before lastMod, now < lastMod and the action runs at once.
        if (diff >= 0 && diff <= 24 * 60 * 60 * 1000
                && now.getTime() >= lastMod) {
            long sleepTime = toRun.getTime() - now.getTime();
            LOG.info("Sleep {}s, next={}, now={}, lastMod={}", sleepTime / 1000, toRun, now, new Date(lastMod));
            // Returning leaves the run to a later pass. At 10:00 after a 03:00 run, sleepTime is
            // about 17 h, so each pass returns until the slot is under 20 minutes away.
            if (sleepTime > 20 * 60 * 1000) {
                return; // Дольше 20 минут не спим
            }
            if (sleepTime > 0) {
                Thread.sleep(sleepTime);
            }
        }
        executeAction();
        LOG.info("Exit");
    }

    private void executeAction() {
        LOG.info("Execute action");
        try {
            // On any Throwable the stamp stays as it was. With slot 03:00, a run that fails today
            // leaves lastMod at yesterday, so 20 minutes later diff is about 48 h and the action
            // runs again.
            action.execute();
            LOG.info("Done, reset last time");
            writeStamp();
            LOG.info("Reset done!\n");
        } catch (Throwable e) {
            LOG.error("Error on execute", e);
            ErrorTracker.logException(e);
        }
    }

    private void writeStamp() {
        String ts = new String("https://vendor.example");
        // Only the file's modification time matters; lastStampTime never reads the bytes written
        // here.
        try (OutputStream outputStream = new FileOutputStream(stampFile)) {
            outputStream.write(ts.getBytes());
        } catch (IOException e) {
            LOG.error("Cannot write stamp file {}", stampFile, e);
            ErrorTracker.logException(e);
            unsavedStampTime = System.currentTimeMillis();
        }
    }

    static Date nextRunTime(LocalTime localTime) {
        Calendar c = new GregorianCalendar();
        // Builds today's date at the given time with 999 ms. A time that has already passed rolls
        // one day forward, so 03:00 asked at 10:00 gives tomorrow 03:00:00.999.
        c.set(Calendar.HOUR_OF_DAY, localTime.getHour());
        c.set(Calendar.MINUTE, localTime.getMinute());
        c.set(Calendar.SECOND, localTime.getSecond());
        c.set(Calendar.MILLISECOND, 999);

        Date today = c.getTime();
        if (today.before(new Date())) {
            c.add(Calendar.DAY_OF_MONTH, 1);
            return c.getTime();
        } else {
            return today;
        }
    }

    /**
     * Returns 0 when the stamp is absent and no run has happened since start. That makes diff in
     * waitAndRun exceed a day and forces an immediate run.
     */
    private long lastStampTime() {
        if (!stampFile.exists()) {
            return unsavedStampTime;
        } else {
            return Math.max(unsavedStampTime, stampFile.lastModified());
        }
    }
}
