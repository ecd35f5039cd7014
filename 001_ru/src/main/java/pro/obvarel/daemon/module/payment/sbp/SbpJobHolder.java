/*
 * Tracks one SBP payment through the states below, so that its listener gets at most one closing
 * call (a barcode error or a status) even when cancel races with server replies. The module worker
 * calls setBarcode and setPaymentState, cancel comes from the caller's thread, and all three
 * synchronize on the holder. Once a QR code has been issued, every ending without a final status
 * hands the server operation to the cancel listener.
 */
package pro.obvarel.daemon.module.payment.sbp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.model.ServerResult;
import pro.obvarel.model2.sale.payment.sbp.api.SbpInitResponseDto;
import pro.obvarel.model2.sale.payment.sbp.api.SbpStatusResponseDto;

class SbpJobHolder {

    /**
     * WAIT_QR_CODE moves to WAIT_FOR_RESULT on a successful init, or to COMPLETED on failure.
     * WAIT_FOR_RESULT moves to COMPLETED when a status arrives. Either waiting state moves to
     * CANCELED on cancel. COMPLETED and CANCELED are final.
     */
    private enum State {
        WAIT_QR_CODE,
        WAIT_FOR_RESULT,
        COMPLETED,
        CANCELED;
    }

    private final Logger logger = LoggerFactory.getLogger(SbpJobHolder.class.getPackage().getName() + "." + SbpJobHolder.class.getSimpleName());
    private final SbpJob job;
    private final SbpCancelListener cancelListener;
    /**
     * Set only after a successful init; cancel and setPaymentState need it to cancel the server
     * operation.
     */
    private SbpInitResponseDto initResponse;
    private State state = State.WAIT_QR_CODE;

    public SbpJobHolder(SbpJob job, SbpCancelListener cancelListener) {
        if (job == null) {
            throw new IllegalArgumentException("SbpJobHolder is null");
        }
        this.job = job;
        // May be null, in which case sendCancel does nothing.
        this.cancelListener = cancelListener;
    }

    public SbpOperation getOperation() {
        return job.getOperation();
    }

    public synchronized void cancel() {
        logger.info("Cancel operation, current state: {}", state);
        if (state == State.WAIT_QR_CODE) {
            logger.info("Notify 'barcode error'");
            job.getListener().onBarcodeError();
            state = State.CANCELED;
        } else if (state == State.WAIT_FOR_RESULT) {
            sendCancel(initResponse);
            // The listener's closing status is InProcess, since the payment was neither confirmed
            // nor refused.
            job.getListener().onStatus(new SbpStatusResponseDto(SbpStatusResponseDto.Status.InProcess, null));
            state = State.CANCELED;
        } else {
            logger.error("Wrong state. Nothing todo\n");
        }
        logger.info("New state: {}\n", state);
    }

    public synchronized boolean setBarcode(ServerResult<SbpInitResponseDto> result) {
        logger.info("Try to set barcode, current state: {}", state);
        if (state == State.WAIT_QR_CODE) {
            if (result.isSuccess()) {
                logger.info("Notify 'barcode success'");
                job.getListener().onBarcode(result.getData().getSbpOperation().getQrValue());
                initResponse = result.getData();
                state = State.WAIT_FOR_RESULT;
                return true;
            } else {
                logger.info("Notify 'barcode error'");
                job.getListener().onBarcodeError();
                state = State.COMPLETED;
                logger.info("New state: {}\n", state);
            }
        } else if (state == State.CANCELED) {
            // A QR reply that arrives after cancel is never shown to the listener. If the reply
            // carries an operation, that operation is cancelled on the server instead.
            if (result.getData() != null) {
                logger.info("Send cancel request");
                sendCancel(result.getData());
            }
        } else {
            logger.error("Wrong state. Nothing todo\n");
        }
        // Only the successful path from WAIT_QR_CODE returns true, and that is what makes the
        // worker start polling.
        return false;
    }

    public synchronized boolean setPaymentState(SbpStatusResponseDto dto) {
        logger.info("Try to set payment state, current state: {}", state);
        if (state == State.WAIT_FOR_RESULT) {
            logger.info("Result: {}", dto);
            job.getListener().onStatus(dto);
            // InProcess is also what the module sends when polling gives up, so an unconfirmed
            // payment is cancelled on the server as well.
            if (dto.getStatus() == SbpStatusResponseDto.Status.InProcess) {
                sendCancel(initResponse);
            }
            state = State.COMPLETED;
            logger.info("New state: {}\n", state);
        } else {
            logger.error("Wrong state. Nothing todo\n");
        }
        return false;
    }

    private void sendCancel(SbpInitResponseDto dto) {
        // Covers both a missing listener and a failed init that carried no data.
        if (cancelListener != null && dto != null) {
            logger.info("Add cancel package {}", dto.getSbpOperation());
            cancelListener.onCancel(dto.getSbpOperation());
        }
    }

}
