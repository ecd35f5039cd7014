package ru.torteza.hdw.dev.printer;

import java.io.IOException;
import java.util.List;

import ru.ralriro.model.hardware.FiscalizationDto;

/**
 * Fiscal part of a printer: registers sale operations and closes the business day.
 */
public interface FiscalPrinter extends PrinterListener {

    List<FiscalizationDto> printFiscalOperation(FiscalOperation operation) throws PrintException, IOException;

    /**
     * Z report when reset is true; never throws, the outcome is in the result code.
     */
    DayReportResult printDayReport(boolean reset);

    /**
     * X report: totals of the open day without closing it.
     */
    DayReportResult getDayReport();

    /**
     * Code 0 is success and carries the report (it may be null), any other code carries a message.
     */
    class DayReportResult {
        private final int code;
        private final String message;
        private final ShiftReport report;

        public DayReportResult(int code, String message) {
            this.code = code;
            this.message = message;
            this.report = null;
        }

        public DayReportResult(ShiftReport report) {
            this.code = 0;
            this.message = null;
            this.report = report;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public boolean isSuccess() {
            return code == 0;
        }

        @Override
        public String toString() {
            return "DayReportResult{" +
                    "code=" + code +
                    ", message='" + message + '\'' +
                    ", report=" + report +
                    '}';
        }
    }
}
