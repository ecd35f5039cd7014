/*
 * Static argument checks that throw with a message naming the offending field. The require methods
 * throw the unchecked IllegalArgumentException, while the validate methods throw
 * ObjectNotValidException, declared in their signatures; validateElements turns the former into
 * the latter. The "If" variants run their check only when the condition is true. The
 * boxed-parameter overloads let a null value pass.
 */
package pro.obvarel.util2;

import java.util.Collection;
import java.util.List;

import pro.obvarel.validation.json.ObjectNotValidException;
import pro.obvarel.validation.json.Validatable;

public final class Preconditions {

    public static void requireNotNull(Object value, String field) {
        if (value == null) {
            throw new IllegalArgumentException("Field '" + field + "' must not be null");
        }
    }

    public static void validateNotNull(Object value, String field) throws ObjectNotValidException {
        if (value == null) {
            throw new ObjectNotValidException("Field '" + field + "' must not be null");
        }
    }

    /**
     * With condition false nothing is checked, so null is accepted.
     */
    public static void requireNotNullIf(boolean condition, Object value, String field) {
        if (condition) {
            requireNotNull(value, field);
        }
    }

    /**
     * Throws only when condition is true and a value is present.
     */
    public static void requireNullIf(boolean condition, Object value, String field) {
        if (condition && value != null) {
            throw new IllegalArgumentException("Field '" + field + "' must be null");
        }
    }

    /**
     * isBlank also rejects strings made only of whitespace, such as "  ".
     */
    public static void requireNotBlank(String value, String field) {
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException("Field '" + field + "' must be exist and not empty");
        }
    }

    public static void requireNotBlankIf(boolean condition, String value, String field) {
        if (condition) {
            requireNotBlank(value, field);
        }
    }

    /**
     * Also rejects null and blank strings, so with maxLength 3 both "abcd" and " " fail while
     * "abc" passes; length counts UTF-16 chars.
     */
    public static void requireMaxLength(String value, int maxLength, String field) {
        if (value == null || value.isBlank() || value.length() > maxLength) {
            throw new IllegalArgumentException("Field '" + field + "' must be exist and length in range [1.." + maxLength + "]");
        }
    }

    /**
     * Widens to long and reuses the long check, so the message is the same.
     */
    public static void requireNonNegative(int value, String field) {
        requireNonNegative((long) value, field);
    }

    public static void requireNonNegative(long value, String field) {
        if (value < 0L) {
            throw new IllegalArgumentException("Field '" + field + "' must be more or equal that 0");
        }
    }

    /**
     * A null value passes. The check uses intValue, so 0.5 truncates to 0 and is rejected.
     * Primitive int and long arguments bind to the primitive overloads below rather than here.
     */
    public static void requirePositive(Number value, String field) {
        if (value != null && value.intValue() <= 0) {
            throw new IllegalArgumentException("Field '" + field + "' must be positive");
        }
    }

    /**
     * Null passes; otherwise the value is unboxed into the primitive check.
     */
    public static void requireNonNegative(Long value, String field) {
        if (value != null) {
            requireNonNegative(value.longValue(), field);
        }
    }

    public static void requirePositive(int value, String field) {
        requirePositive((long) value, field);
    }

    public static void requirePositive(long value, String field) {
        if (value <= 0L) {
            throw new IllegalArgumentException("Field '" + field + "' must be more that 0");
        }
    }

    public static void validatePositive(long value, String field) throws ObjectNotValidException {
        if (value <= 0L) {
            throw new ObjectNotValidException("Field '" + field + "' must be more that 0");
        }
    }

    /**
     * Both bounds are inclusive: with [1..5], 5 passes and 6 fails.
     */
    public static void requireInRange(int value, int min, int max, String field) {
        if (value < min || value > max) {
            throw new IllegalArgumentException("Field '" + field + "' must be in range [" + min + ".." + max + "]");
        }
    }

    /**
     * Widens all three arguments and calls the long overload; the outcome matches the int version.
     */
    public static void requireInRangeAsLong(int value, int min, int max, String field) {
        requireInRange((long) value, (long) min, (long) max, field);
    }

    public static void requireInRange(long value, long min, long max, String field) {
        if (value < min || value > max) {
            throw new IllegalArgumentException("Field '" + field + "' must be in range [" + min + ".." + max + "]");
        }
    }

    public static void validateInRange(long value, long min, long max, String field) throws ObjectNotValidException {
        if (value < min || value > max) {
            throw new ObjectNotValidException("Field '" + field + "' must be in range [" + min + ".." + max + "]");
        }
    }

    /**
     * Rejects a null or empty collection first, then stops at the first null element.
     */
    public static void requireNonEmpty(Collection<?> values, String field) {
        if (values == null || values.isEmpty()) {
            throw new IllegalArgumentException("Field '" + field + "' null or empty collection");
        }
        for (Object value : values) {
            if (value == null) {
                throw new IllegalArgumentException("Field '" + field + "' has null element");
            }
        }
    }

    /**
     * Any IllegalArgumentException raised inside the try is wrapped in ObjectNotValidException,
     * whether it comes from the emptiness checks or from an element's validate. Elements that are
     * not Validatable are only null-checked.
     */
    public static void validateElements(Collection<?> elements, String field) throws ObjectNotValidException {
        try {
            Preconditions.requireNonEmpty(elements, field);
            for (Object element : elements) {
                if (element instanceof Validatable validatable) {
                    validatable.validate();
                }
            }
        } catch (IllegalArgumentException e) {
            throw new ObjectNotValidException(e);
        }
    }

    /**
     * With condition false the array is not inspected at all. Null elements are rejected either
     * way, but blank strings only when rejectBlank is true.
     */
    public static void requireValidArray(boolean condition, String[] values, String field, boolean rejectBlank) {
        if (condition) {
            if (values == null || values.length == 0) {
                throw new IllegalArgumentException("Field '" + field + "' null or empty array");
            }
            for (String value : values) {
                if (value == null) {
                    throw new IllegalArgumentException("Field '" + field + "' has null element");
                }
                if (rejectBlank && value.isBlank()) {
                    throw new IllegalArgumentException("Field '" + field + "' has blank element");
                }
            }
        }
    }

    /**
     * A null or empty allowed list accepts any value. Otherwise value is boxed and compared by
     * equals, so 3 against (1, 2) throws and 2 passes.
     */
    public static void requireOneOf(int value, String field, Integer... allowed) {
        if (allowed == null || allowed.length == 0) {
            return;
        }
        if (!List.of(allowed).contains(value)) {
            throw new IllegalArgumentException("Field '" + field + "' (" + value + ") must be in [" + List.of(allowed) + "]");
        }
    }
}
