package pro.obvarel.daemon.webserver;

/**
 * Raised when the web server can't be started.
 */
public class WebServerException extends Exception {
    public WebServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
