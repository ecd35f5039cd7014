/*
 * Unchecked exception carrying a ComplexResultCode, which getCode returns to handlers; the code is
 * stored as given, even when it is null.
 */
package pro.obvarel.model2;

public class ResultException extends RuntimeException {
    private final ComplexResultCode code;

    public ResultException(ComplexResultCode code) {
        this.code = code;
    }

    public ResultException(String message, ComplexResultCode code) {
        super(message);
        this.code = code;
    }

    public ResultException(Throwable cause, ComplexResultCode code) {
        super(cause);
        this.code = code;
    }

    public ComplexResultCode getCode() {
        return this.code;
    }

    /**
     * Prints only the code, so the message and cause set by the other constructors do not appear.
     */
    @Override
    public String toString() {
        return "ResultException(code=" + this.getCode() + ")";
    }
}
