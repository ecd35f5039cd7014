/*
 * Checked base for AttributeNotFoundException and DataNotValidException, so callers must catch or
 * declare them; the constructors only forward.
 */
package pro.obvarel.model2;

public class WrongDataException extends Exception {
    public WrongDataException(String message) {
        super(message);
    }

    public WrongDataException(String message, Throwable cause) {
        super(message, cause);
    }

    public WrongDataException(Throwable cause) {
        super(cause);
    }
}
