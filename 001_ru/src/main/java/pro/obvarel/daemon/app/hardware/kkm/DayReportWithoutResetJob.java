/*
 * Printer job that fetches the day report through the fiscal driver's getDayReport, which takes no
 * reset flag. It logs the result and records it with the error tracker. When the printer has no
 * fiscal driver it logs that and does nothing else.
 */
package pro.obvarel.daemon.app.hardware.kkm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.daemon.diagnostics.ErrorTracker;
import ru.torteza.hdw.dev.printer.FiscalPrinter;
import ru.torteza.hdw.dev.printer.PrinterDevice;
import ru.torteza.hdw.dev.printer.driver.PrinterJob2;

class DayReportWithoutResetJob implements PrinterJob2 {
    private static Logger logger = LoggerFactory.getLogger("pro.obvarel.daemon.app.hardware.kkm.KkmDayCloser");
    private final boolean reset;

    public DayReportWithoutResetJob(boolean reset) {
        this.reset = reset;
    }

    @Override
    public void execute(PrinterDevice printer) {
        logger.info("Process makeDayReportWithoutReset");
        // A null driver marks a printer without a fiscal module, and that case is logged, not
        // thrown.
        FiscalPrinter driver = printer.getDriver();
        if (driver != null) {
            FiscalPrinter.DayReportResult res = driver.getDayReport();
            logger.info("Day report res: {}", res);
            ErrorTracker.logProblem("Result: " + res);
        } else {
            logger.info("Printer does not support fiscal-module");
        }
    }

    @Override
    public void abort(Throwable err) {
        logger.error("Error on process job", err);
    }
}
