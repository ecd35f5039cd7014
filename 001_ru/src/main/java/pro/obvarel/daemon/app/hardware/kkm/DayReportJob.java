/*
 * Printer job that prints the day report through the printer's fiscal driver, passing its reset
 * flag to printDayReport. The result is logged and also recorded with the error tracker, and a
 * printer with no fiscal driver only gets a log line.
 */
package pro.obvarel.daemon.app.hardware.kkm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.daemon.diagnostics.ErrorTracker;
import ru.torteza.hdw.dev.printer.FiscalPrinter;
import ru.torteza.hdw.dev.printer.PrinterDevice;
import ru.torteza.hdw.dev.printer.driver.PrinterJob2;

class DayReportJob implements PrinterJob2 {
    private static Logger logger = LoggerFactory.getLogger("pro.obvarel.daemon.app.hardware.kkm.DayCloseAction");
    private final boolean reset;

    public DayReportJob(boolean reset) {
        this.reset = reset;
    }

    @Override
    public void execute(PrinterDevice printer) {
        logger.info("Process makeDayReport");
        FiscalPrinter driver = printer.getDriver();
        if (driver != null) {
            FiscalPrinter.DayReportResult res = driver.printDayReport(reset);
            logger.info("Close res: {}", res);
            ErrorTracker.logProblem("Result: " + res);
        } else {
            logger.info("Printer does not support fiscal-module");
        }
    }

    /**
     * Only logs the error passed in, and nothing is retried.
     */
    @Override
    public void abort(Throwable err) {
        logger.error("Error on process job", err);
    }
}
