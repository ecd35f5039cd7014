/*
 * Performs one card sale for a queued CashlessOperation and turns the terminal's answer into a
 * listener callback. execute() calls InpasService.sale with the terminal id captured when the job
 * was queued. Approval is reported as a CardPaymentResult, while abort, no connection and other
 * declines map to PosResultListener error causes. An I/O failure is reported as DEVICE_ERROR and
 * rethrown, so the driver's loop reinitialises the device.
 */
package ru.torteza.pos.inpas2;

import java.io.IOException;
import java.util.Date;

import org.slf4j.Logger;

import ru.ralriro.model.hardware.CardPaymentResult;
import ru.torteza.pos.CashlessOperation;
import ru.torteza.pos.PosResultListener;

/**
 * Runs one queued sale. execute() reports the outcome to the operation's result listener.
 */
class PaymentJob implements Channel2 {

    private final InpasService service;
    /**
     * Captured when the job was queued. It is null if no connection check had completed by then.
     */
    private final String terminalId;

    private final CashlessOperation operation;

    private final Logger log;

    public PaymentJob(InpasService service, String terminalId, CashlessOperation operation, Logger log) {
        this.service = service;
        this.terminalId = terminalId;
        this.operation = operation;
        this.log = log;
    }

    /**
     * The driver sleeps this many seconds after execute() returns.
     */
    @Override
    public int getDelaySeconds() {
        return 10;
    }

    @Override
    public boolean isServicing() {
        // Not a servicing job, so the driver does not set status -8 before running it.
        return false;
    }

    @Override
    public void execute() throws IOException {
        // Start time for the duration passed as the last CardPaymentResult argument, in
        // milliseconds.
        long start = System.currentTimeMillis();
        log.info("Try to payment");
        try {
            InpasResult<PaymentData> result = service.sale(operation.getSum(), terminalId);
            log.info("Result: {} ", result);
            // Outcomes are tested in order: approved, aborted, no connection, then other declines.
            // The first match decides the single callback.
            if (result.isApproved()) {
                // new Date() stamps the result with this host's clock at the moment the approval
                // is handled.
                operation.getResultListener().onPaymentResult(new CardPaymentResult(operation.getSum(), result.getTerminalId(),
                        result.getData().getPan(), result.getData().getOperatorName(), 0, result.getData().getAuthCode(),
                        result.getData().getMerchantId(), result.getData().getRrn(), new Date(), result.getSlip(),
                        System.currentTimeMillis() - start));
            } else if (result.isAborted()) {
                operation.getResultListener().onError(PosResultListener.ErrorCause.CANCELED_BY_USER);
            } else if (result.isNoConnection()) {
                operation.getResultListener().onError(PosResultListener.ErrorCause.SERVER_CONNECTION_ERROR);
            } else {
                // Other declines are classified from the lowercased response text. Both fragments
                // of the first test give WRONG_PIN and both of the second give INSUFFICIENT_FUNDS.
                // Anything else, including missing data or text, gives COMMON_ERROR.
                if (result.getData() != null && result.getData().getResponseText() != null) {
                    String lowerCase = result.getData().getResponseText().toLowerCase();
                    if (lowerCase.contains("пин") && lowerCase.contains("невер")) {
                        operation.getResultListener().onError(PosResultListener.ErrorCause.WRONG_PIN);
                    } else if (lowerCase.contains("средс") && lowerCase.contains("недост")) {
                        operation.getResultListener().onError(PosResultListener.ErrorCause.INSUFFICIENT_FUNDS);
                    } else {
                        operation.getResultListener().onError(PosResultListener.ErrorCause.COMMON_ERROR);
                    }
                } else {
                    operation.getResultListener().onError(PosResultListener.ErrorCause.COMMON_ERROR);
                }
            }
        } catch (IOException e) {
            // The listener hears about the failure before the exception reaches the driver.
            operation.getResultListener().onError(PosResultListener.ErrorCause.DEVICE_ERROR);
            throw e;
        }
    }
}
