/*
 * Checked WrongDataException thrown by the code and tax-number Required getters when that value is
 * null; the constructors only forward.
 */
package pro.obvarel.model2;

public class AttributeNotFoundException extends WrongDataException {
    public AttributeNotFoundException(String message) {
        super(message);
    }

    public AttributeNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public AttributeNotFoundException(Throwable cause) {
        super(cause);
    }
}
