/*
 * One-time key whose value comes from AppUuids and which can be consumed only once within its
 * lifetime, counted from construction. consume succeeds only for a matching key while the key is
 * unused and unexpired, and then marks it used.
 */
package pro.obvarel.daemon.web.app.locker;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import pro.obvarel.daemon.app.AppUuids;
import pro.obvarel.daemon.timer.Stopwatch;
import pro.obvarel.daemon.timer.Uptime;

public class DynamicKey {
    private final int lifetimeSec;
    private final UUID value;
    private final Stopwatch timestamp;
    private boolean available = true;

    public DynamicKey(int lifetimeSec) {
        // Lifetime is bounded to 1..1800 seconds, at most 30 minutes.
        if (lifetimeSec < 1 || lifetimeSec > 1800) {
            throw new IllegalArgumentException("Lifetime must be in range 1..1800");
        }
        this.lifetimeSec = lifetimeSec;
        this.value = AppUuids.getSecondUuid();
        this.timestamp = Uptime.startStopwatch();
    }


    public UUID getValue() {
        return value;
    }

    public synchronized boolean consume(UUID key) {
        // With a lifetime of 60, a matching key at 30 s returns true and disables the key, and a
        // second call returns false. A call at 61 s also returns false. A null key never matches.
        boolean matches = value.equals(key) && available && !timestamp.hasElapsed(lifetimeSec, TimeUnit.SECONDS);
        if (matches) {
            available = false;
        }
        return matches;
    }

    @Override
    public String toString() {
        return "DynamicKey{" +
                "lifetimeSec=" + lifetimeSec +
                ", value=" + value +
                ", timestamp=" + timestamp +
                '}';
    }
}
