package pro.obvarel.platform;

/**
 * An external process could not be run, timed out, or finished with a nonzero code.
 */
public class ProcessException extends Exception {

    private static final long serialVersionUID = 1L;

    public ProcessException(String message) {
        super(message);
    }

    public ProcessException(Throwable cause) {
        super(cause);
    }
}
