/*
 * Property path that can be iterated as a sequence of plain objects.
 */
package jakarta.validation;

public interface Path extends Iterable<Object> {
}
