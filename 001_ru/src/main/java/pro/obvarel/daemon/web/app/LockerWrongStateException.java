/*
 * Unchecked exception that Locker throws on a second acquire or on releasing a lock that is not
 * current.
 */
package pro.obvarel.daemon.web.app;

public class LockerWrongStateException extends RuntimeException {
    public LockerWrongStateException(String message) {
        super(message);
    }

    public LockerWrongStateException(String message, Throwable cause) {
        super(message, cause);
    }

    public LockerWrongStateException(Throwable cause) {
        super(cause);
    }
}
