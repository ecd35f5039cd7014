/*
 * Scheduled action that closes the POS terminal's business day at the point's configured POS
 * auto-close time. The scheduler identifies it by its token and reads the time from the current
 * references on each call. execute only queues a close-day job on the terminal with a callback.
 * That callback later logs the terminal result and records it with the error tracker.
 */
package pro.obvarel.daemon.app.hardware.pos;

import java.time.LocalTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.references.ReferencesStorage;
import pro.obvarel.daemon.schedule.PeriodicalAction;
import pro.obvarel.model2.ref.PointDto;

import ru.torteza.daemon.diagnostics.ErrorTracker;
import ru.torteza.pos.PosTerminal;
import ru.torteza.pos.TortezaPosException;

public class PosDayCloseAction implements PeriodicalAction {
    private static Logger logger = LoggerFactory.getLogger("pro.obvarel.daemon.app.hardware.pos.DayCloserAction");

    private final PosTerminal businessDayModule;
    private final ReferencesStorage references;

    public PosDayCloseAction(PosTerminal businessDayModule, ReferencesStorage references) {
        // Both dependencies are checked up front so execute and getScheduledTime need no null
        // checks.
        if (businessDayModule == null) throw new IllegalArgumentException("BusinessDayModule is null");
        if (references == null) throw new IllegalArgumentException("ReferencesStorage is null");
        this.businessDayModule = businessDayModule;
        this.references = references;
    }

    @Override
    public String getToken() {
        return "posterminal-businessday";
    }

    @Override
    public LocalTime getScheduledTime() {
        PointDto point = references.getReferences().getPoint();
        // Returns null when the point or its business-day profile is missing. Unlike the KKM
        // action, this reads the POS close time rather than the fiscal one.
        if (point == null || point.getBusinessDayProfile() == null) return null;
        return point.getBusinessDayProfile().getPosAutoCloseShift();
    }

    /**
     * Queuing the close-day job is all that happens here; the result arrives later in
     * PosCloseDayListener. Only a failure to queue it is caught, then logged and tracked.
     */
    @Override
    public void execute() {
        try {
            businessDayModule.addCloseDayJob(new PosCloseDayListener());
            logger.info("Job successfully added!");
        } catch (TortezaPosException e) {
            logger.error("Error on try close day", e);
            ErrorTracker.logException(e);
        }
    }

    /**
     * Callback handed to the terminal. It only reports, so a failed close is recorded but not
     * retried here.
     */
    private class PosCloseDayListener implements PosTerminal.ResultCallback {
        @Override
        public void onResult(PosTerminal.TerminalResult result) {
            logger.info("Close day result: {}", result);
            ErrorTracker.logProblem(result.toString());
        }

        @Override
        public String toString() {
            return "LocalResultListener{}";
        }
    }
}
