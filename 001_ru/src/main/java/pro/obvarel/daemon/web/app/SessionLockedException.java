/*
 * Checked exception for a session that can't be used right now: AbstractAppHandler throws it while
 * the payment terminal is busy, and Locker.ensureUnlocked throws it while a lock is held.
 */
package pro.obvarel.daemon.web.app;

public class SessionLockedException extends Exception {
    public SessionLockedException(String message) {
        super(message);
    }

    public SessionLockedException(String message, Throwable cause) {
        super(message, cause);
    }

    public SessionLockedException(Throwable cause) {
        super(cause);
    }
}
