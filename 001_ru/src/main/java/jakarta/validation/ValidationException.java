package jakarta.validation;

/**
 * Base of the validation failures.
 */
public class ValidationException extends RuntimeException {

    public ValidationException(String message) {
        super(message);
    }
}
