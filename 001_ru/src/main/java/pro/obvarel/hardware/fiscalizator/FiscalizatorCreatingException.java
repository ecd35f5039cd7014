/*
 * Checked exception for a fiscal device that cannot be built, such as a missing type, an inactive
 * config, an unknown factory or an unreadable file.
 */
package pro.obvarel.hardware.fiscalizator;

public class FiscalizatorCreatingException extends Exception {
    public FiscalizatorCreatingException() {
    }

    public FiscalizatorCreatingException(String message) {
        super(message);
    }

    public FiscalizatorCreatingException(String message, Throwable cause) {
        super(message, cause);
    }

    public FiscalizatorCreatingException(Throwable cause) {
        super(cause);
    }

}
