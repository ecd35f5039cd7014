/*
 * Turns the asynchronous OpenJob callback into a blocking call. onLinesStates stores the line
 * states under monitor and wakes all waiters, and awaitResult blocks until a states map has been
 * stored. LockerHelper makes a fresh instance for each job it starts.
 */
package pro.obvarel.daemon.web.app.locker;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.locker2.Line;
import ru.torteza.locker2.LineState;
import ru.torteza.locker2.OpenJob;

public class BlockedOpenJobListener implements OpenJob.OpenListener {

    private final Logger log = LoggerFactory.getLogger("pro.obvarel.daemon.web.app.postamat.BlockedOpenJobListener");

    private final Object monitor = new Object();
    private Map<Line, LineState> result;

    @Override
    public void onOpenJob(OpenJob job) {
        log.info("Start: {}", job.getContextToken());
    }

    @Override
    public void onLinesStates(Map<Line, LineState> states) {
        synchronized (monitor) {
            log.info("Result: {}", states);
            result = states;
            monitor.notifyAll();
        }
    }

    public Map<Line, LineState> awaitResult() throws InterruptedException {
        synchronized (monitor) {
            // The loop guards against spurious wakeups; a null states map would leave the caller
            // waiting.
            while (result == null) {
                monitor.wait();
            }
        }
        return result;
    }
}
