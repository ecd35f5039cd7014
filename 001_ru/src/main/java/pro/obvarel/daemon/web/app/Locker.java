/*
 * Single-slot lock that at most one token can hold at a time. acquire hands out a Lock handle and
 * release on that handle frees the slot, while isLocked and ensureUnlocked let callers test it.
 * Every state change goes through this Locker's monitor.
 */
package pro.obvarel.daemon.web.app;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.timer.Stopwatch;
import pro.obvarel.daemon.timer.Uptime;

public class Locker {

    private final Logger log = LoggerFactory.getLogger(Locker.class.getName());

    private LockImpl currentLock;

    public synchronized Lock acquire(String token) {
        log.info("### Try to get lock for: {}", token);

        if (token == null || token.trim().isEmpty()) {
            throw new IllegalArgumentException("Token ois null or empty");
        }

        // A second acquire while the lock is held fails with the unchecked
        // LockerWrongStateException, even for the same token, so the holder must release first.
        if (currentLock != null) {
            log.error("Already locked by: {}", currentLock);
            throw new LockerWrongStateException("Already locked by " + currentLock);
        }

        currentLock = new LockImpl(token);
        log.info("Success!");

        return currentLock;
    }

    public synchronized boolean isLocked() {
        return currentLock != null;
    }

    /**
     * This is the same test as isLocked, but a held lock becomes the checked
     * SessionLockedException, whose message names the holder and its elapsed seconds.
     */
    public synchronized void ensureUnlocked() throws SessionLockedException {
        if (currentLock != null) {
            throw new SessionLockedException("Already locked by " + currentLock);
        }
    }

    private synchronized void releaseInternal(LockImpl lock) {
        log.info("### Try to release lock: {}", lock);

        if (currentLock == null) {
            throw new LockerWrongStateException("Can't release lock. There are no active lock");
        }

        // LockImpl does not override equals, so this is an identity check: only the handle
        // returned by the current acquire can release. Releasing the same handle twice fails at
        // the null check above.
        if (!lock.equals(currentLock)) {
            throw new LockerWrongStateException("Can't release lock. Another lock is active: " + currentLock);
        }

        log.info("### Lock released");
        currentLock = null;
    }

    /**
     * This is an inner, non-static class, so each handle calls back into the Locker that created
     * it. Its stopwatch starts at acquire and feeds the elapsed seconds shown by toString.
     */
    private class LockImpl implements Lock {

        private final Stopwatch timer = Uptime.startStopwatch();
        private final String token;

        public LockImpl(String token) {
            this.token = token;
        }

        public Stopwatch getTimer() {
            return timer;
        }

        @Override
        public void release() {
            releaseInternal(this);
        }

        @Override
        public String toString() {
            return "LockImpl{" +
                    "token='" + token + '\'' +
                    ", duration='" + timer.elapsed(TimeUnit.SECONDS) + "sec}";
        }
    }

    public interface Lock {
        void release();
    }
}
