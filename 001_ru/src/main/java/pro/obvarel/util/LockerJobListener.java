/*
 * Open-job listener for the locker check that logs when each job starts and which state each line
 * ended in, and hands the reported map to a thread blocked in awaitLineStates. onOpenJob must run
 * before onLinesStates on the same instance, because the latter reads jobStart.
 */
package pro.obvarel.util;

import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.locker2.Line;
import ru.torteza.locker2.LineState;
import ru.torteza.locker2.OpenJob;

class LockerJobListener implements OpenJob.OpenListener {

    private final Logger log = LoggerFactory.getLogger("pro.obvarel.util.AppOpenJobListener");

    private final Object lock = new Object();
    private Map<Line, LineState> lineStates;
    private final Date startTime;
    private final long sleepMillis;

    private Date jobStart;

    public LockerJobListener(Date startTime, long sleepMillis) {
        this.startTime = startTime;
        this.sleepMillis = sleepMillis;
    }

    @Override
    public void onOpenJob(OpenJob oj) {
        jobStart = new Date();
        // Offsets are measured from the startTime shared by every listener in the run, so 1500 ms
        // prints as 1.5.
        long millis = new Date().getTime() - startTime.getTime();
        log.info("Start {}, offset={}s", oj.getContextToken(), millis * 1.0 / 1000.0);
    }

    @Override
    public void onLinesStates(Map<Line, LineState> linesStates) {
        // These are ANSI color escapes: OPEN lines print green, every other state prints red, and
        // the color is then reset.
        final String GREEN = "\u001b[0;32m";
        final String RED = "\u001b[0;31m";
        final String RESET = "\u001b[0m";
        long millis = new Date().getTime() - startTime.getTime();
        long jobDuration = new Date().getTime() - jobStart.getTime();
        log.info("    End offset={}s, job duration={}s", millis * 1.0 / 1000.0, jobDuration * 1.0 / 1000.0);
        for (Map.Entry<Line, LineState> e : linesStates.entrySet()) {
            log.info("        {}:{}->{}{}{}", e.getKey().getControllerNumber(), e.getKey().getLineNumber(),
                    e.getValue() == LineState.OPEN ? GREEN : RED,
                    e.getValue(),
                    RESET);
        }
        synchronized (lock) {
            // The map is published under lock and all waiters are woken before the pause below, so
            // the waiting thread is not held up by it.
            lineStates = linesStates;
            lock.notifyAll();
        }
        try {
            log.info("    Sleep {}", sleepMillis);
            // The pause runs on whichever thread delivered the callback and delays that thread by
            // sleepMillis.
            Thread.sleep(sleepMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void awaitLineStates() throws InterruptedException {
        synchronized (lock) {
            // Returns at once if a map is already stored, so a report that arrived before this
            // call is not missed.
            if (lineStates == null) {
                lock.wait();
            }
        }
    }
}
