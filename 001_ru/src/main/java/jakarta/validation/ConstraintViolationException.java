/*
 * Exception that carries a set of constraint violations. When no message is given, it builds one
 * from the violations themselves. The getter returns the set stored at construction.
 */
package jakarta.validation;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class ConstraintViolationException extends ValidationException {

    private final Set<ConstraintViolation<?>> constraintViolations;

    public ConstraintViolationException(String message, Set<? extends ConstraintViolation<?>> constraintViolations) {
        super(message);
        if (constraintViolations == null) {
            // A null set stays null, so getConstraintViolations can return null.
            this.constraintViolations = null;
        } else {
            // The violations go into a new HashSet, so later changes to the caller's set do not
            // reach this exception.
            this.constraintViolations = new HashSet<>(constraintViolations);
        }
    }

    public ConstraintViolationException(Set<? extends ConstraintViolation<?>> constraintViolations) {
        // A null set gives a null message rather than an empty string.
        this(constraintViolations != null ? toString(constraintViolations) : null, constraintViolations);
    }

    public Set<ConstraintViolation<?>> getConstraintViolations() {
        return constraintViolations;
    }

    private static String toString(Set<? extends ConstraintViolation<?>> constraintViolations) {
        // Each violation becomes "path: message", joined with ", " in set iteration order; for
        // example two violations give "a: must not be null, b: too long". A null entry prints as
        // "null".
        return constraintViolations.stream()
                .map(violation -> violation == null ? "null" : violation.getPropertyPath() + ": " + violation.getMessage())
                .collect(Collectors.joining(", "));
    }
}
