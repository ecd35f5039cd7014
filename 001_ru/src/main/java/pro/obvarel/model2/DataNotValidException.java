/*
 * Checked subtype of WrongDataException with no state of its own; each constructor only forwards
 * its message and cause to the parent.
 */
package pro.obvarel.model2;

public class DataNotValidException extends WrongDataException {
    public DataNotValidException(String message) {
        super(message);
    }

    public DataNotValidException(String message, Throwable cause) {
        super(message, cause);
    }

    public DataNotValidException(Throwable cause) {
        super(cause);
    }
}
