/*
 * Callback for a day report with three outcomes: result, failure or unsupported.
 */
package ru.torteza.hdw.dev.printer.kkm;

import ru.torteza.hdw.dev.printer.FiscalPrinter.DayReportResult;

public interface ReportResultListener {
    void onResult(DayReportResult result);
    void onFailure(Exception ex);
    void onUnsupport();
}
