/*
 * Read-only view of one failed constraint: its message and property path.
 */
package jakarta.validation;

public interface ConstraintViolation<T> {

    String getMessage();

    Path getPropertyPath();
}
