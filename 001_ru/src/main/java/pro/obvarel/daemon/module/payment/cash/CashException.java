/*
 * Checked exception for any failure in the cash acceptor code. CashPaymentModule throws it when
 * enable and disable are called out of order, and it wraps an interrupt that arrives while the
 * module waits for the device.
 */
package pro.obvarel.daemon.module.payment.cash;

/**
 * Исключение возникает в любой аварийной ситуации при работе с купюроприемником
 */
public class CashException extends Exception {

    public CashException() {
        super();
    }

    public CashException(String message) {
        super(message);
    }

    public CashException(String message, Throwable cause) {
        super(message, cause);
    }

    public CashException(Throwable cause) {
        super(cause);
    }

    public CashException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
