/*
 * Checked exception for payment module failures, built from a message, a cause, or both.
 */
package pro.obvarel.daemon.module.payment;

public class PaymentModuleException extends Exception {
    public PaymentModuleException(String message) {
        super(message);
    }

    public PaymentModuleException(String message, Throwable cause) {
        super(message, cause);
    }

    public PaymentModuleException(Throwable cause) {
        super(cause);
    }
}
