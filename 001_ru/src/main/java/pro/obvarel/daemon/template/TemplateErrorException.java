/*
 * Checked exception for template errors; each of its three constructors passes a message, a cause,
 * or both straight to Exception.
 */
package pro.obvarel.daemon.template;

public class TemplateErrorException extends Exception {

    public TemplateErrorException(String message) {
        super(message);
    }

    public TemplateErrorException(String message, Throwable cause) {
        super(message, cause);
    }

    public TemplateErrorException(Throwable cause) {
        super(cause);
    }
}
