/*
 * Checked device failure. In the driver loop it forces reinitialization, but when thrown from
 * fiscalize it fails only the current job.
 */
package pro.obvarel.hardware.fiscalizator;

public class FiscalizatorException extends Exception {
    public FiscalizatorException() {
    }

    public FiscalizatorException(String message) {
        super(message);
    }

    public FiscalizatorException(String message, Throwable cause) {
        super(message, cause);
    }

    public FiscalizatorException(Throwable cause) {
        super(cause);
    }

}
