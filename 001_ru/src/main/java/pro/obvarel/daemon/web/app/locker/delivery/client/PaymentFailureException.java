/*
 * Checked exception for payment failures, with message, cause, and message-plus-cause
 * constructors.
 */
package pro.obvarel.daemon.web.app.locker.delivery.client;

public class PaymentFailureException extends Exception {

	public PaymentFailureException(String message) {
		super(message);
	}

	public PaymentFailureException(String message, Throwable cause) {
		super(message, cause);
	}

	public PaymentFailureException(Throwable cause) {
		super(cause);
	}
}
