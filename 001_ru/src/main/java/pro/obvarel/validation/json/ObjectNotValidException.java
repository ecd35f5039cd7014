package pro.obvarel.validation.json;

/**
 * Thrown by Validatable.validate when a parsed object breaks one of its rules.
 */
public class ObjectNotValidException extends Exception {

    public ObjectNotValidException(String message) {
        super(message);
    }

    public ObjectNotValidException(Throwable cause) {
        super(cause);
    }
}
