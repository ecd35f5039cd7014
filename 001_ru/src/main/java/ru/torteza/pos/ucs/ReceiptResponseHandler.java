/*
 * Gathers printed lines into the output buffer until the line flagged as last arrives, and keeps
 * the end-of-day totals if they are sent. Errors and parse failures end the run through the base
 * class.
 */
package ru.torteza.pos.ucs;

public class ReceiptResponseHandler extends ResponseHandlerBase {
    private FinalizeDayResp finalizeDay;

    public ReceiptResponseHandler() {
    }

    public FinalizeDayResp getFinalizeDay() {
        return this.finalizeDay;
    }

    @Override
    public void onPrint(PrintLine printLine) {
        this.getOutputBuilder().append(printLine.getText()).append('\n');
        if(printLine.isLastLine()) {
            this.running = false;
        }

    }

    @Override
    public void onFinalizeDay(FinalizeDayResp response) {
        this.finalizeDay = response;
    }
}
