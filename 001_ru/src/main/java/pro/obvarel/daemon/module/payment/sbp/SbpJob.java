/*
 * Pairs one SBP payment request with the listener that receives its QR code and status.
 * SbpPaymentModule queues these jobs, and its worker wraps each one in an SbpJobHolder. Both parts
 * are required and cannot change after construction.
 */
package pro.obvarel.daemon.module.payment.sbp;

public class SbpJob {

    private final SbpOperation operation;
    private final SbpListener listener;

    public SbpJob(SbpOperation operation, SbpListener listener) {
        if (operation == null) {
            throw new IllegalArgumentException("SbpOperation is null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("SbpListener is null");
        }
        this.operation = operation;
        this.listener = listener;
    }

    public SbpOperation getOperation() {
        return operation;
    }

    public SbpListener getListener() {
        return listener;
    }

    @Override
    public String toString() {
        return "SbpJob{" +
            "operation=" + operation +
            ", listener=" + listener +
            '}';
    }

}
