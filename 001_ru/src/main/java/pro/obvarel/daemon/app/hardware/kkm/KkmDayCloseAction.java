/*
 * Scheduled action that queues a fiscal day report on the printer at the point's configured
 * auto-close time. The scheduler identifies it by its token and asks getScheduledTime, which reads
 * the current references each time. execute adds a DayReportJob with reset off, so the report runs
 * later on the printer's job queue.
 */
package pro.obvarel.daemon.app.hardware.kkm;

import java.time.LocalTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.references.ReferencesStorage;
import pro.obvarel.daemon.schedule.PeriodicalAction;
import pro.obvarel.model2.ref.PointDto;

import ru.torteza.hdw.dev.printer.PrinterEventHandler;

public class KkmDayCloseAction implements PeriodicalAction {
    private static Logger logger = LoggerFactory.getLogger("pro.obvarel.daemon.app.hardware.kkm.DayCloseAction");

    private final PrinterEventHandler printer;
    private final ReferencesStorage references;

    public KkmDayCloseAction(PrinterEventHandler printer, ReferencesStorage references) {
        this.printer = printer;
        this.references = references;
    }

    @Override
    public String getToken() {
        return "kkm-businessday";
    }

    @Override
    public LocalTime getScheduledTime() {
        PointDto point = references.getReferences().getPoint();
        // Null when the point or its business-day profile is missing.
        if (point == null || point.getBusinessDayProfile() == null) return null;
        return point.getBusinessDayProfile().getFiscalAutoCloseShift();
    }

    @Override
    public void execute() {
        logger.info("Kkm: Try to make day report");
        printer.addJob(new DayReportJob(false));
    }

}
