/*
 * Unchecked, so PropertiesDto getters throw it without declaring it.
 */
package pro.obvarel.model2;

public class PropertiesException extends RuntimeException {
    public PropertiesException(String message) {
        super(message);
    }
}
