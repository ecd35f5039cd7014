/*
 * Closes the terminal's business day as a queued job. execute() calls InpasService.closeDay() up
 * to three times, pausing five seconds after each failed attempt except the last, and hands one
 * TerminalResult to the callback. Every result first goes through reportResult, so the driver is
 * notified before the callback. A completed call returns at once. After three I/O failures, a
 * failed result with the last error message is reported and that error is rethrown to the driver's
 * job loop.
 */
package ru.torteza.pos.inpas2;

import java.io.IOException;
import java.util.HashMap;

import org.slf4j.Logger;

import ru.torteza.pos.PosTerminal;

class CloseDayJob implements Channel2 {

    private final InpasDriver driver;
    private final InpasService service;
    private final PosTerminal.ResultCallback callback;

    private final Logger log;

    public CloseDayJob(InpasDriver driver, InpasService service, PosTerminal.ResultCallback callback, Logger log) {
        this.driver = driver;
        this.service = service;
        this.callback = callback;
        this.log = log;
    }

    @Override
    public int getDelaySeconds() {
        // The driver's job loop sleeps this many seconds after execute() returns normally.
        return 80;
    }

    @Override
    public boolean isServicing() {
        // Marks the job as servicing, so the driver sets status -8 before running it.
        return true;
    }

    @Override
    public void execute() throws IOException {
        IOException lastError = null;
        try {
            for (int i = 0; i < 3; i++) {
                try {
                    log.info("Try to close day, {}", i);
                    InpasResult<Void> result = service.closeDay();
                    log.info("Result: {}", result);
                    // Code 0 means the terminal approved and 1 means anything else. A decline is
                    // still a completed call, so it is reported once and not retried.
                    callback.onResult(reportResult(new PosTerminal.TerminalResult(result.isApproved() ? 0 : 1, "fixme",
                            result.getTerminalId(), result.getSlip(), new HashMap<>())));
                    return;
                } catch (IOException e) {
                    log.info("IO Error", e);
                    lastError = e;
                    // No pause follows the third attempt, so a full failure costs two 5 s pauses
                    // on top of the attempts themselves.
                    if (i < 2) {
                        Thread.sleep(5000);
                    }
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        callback.onResult(reportResult(new PosTerminal.TerminalResult(1, lastError.getMessage(), "n/a", "n/a", new HashMap<>())));
        throw lastError;
    }

    /**
     * Every result, success or failure, passes through driver.notifyResult before the
     * callback sees it.
     */
    private PosTerminal.TerminalResult reportResult(PosTerminal.TerminalResult result) {
        driver.notifyResult(result);
        return result;
    }
}
