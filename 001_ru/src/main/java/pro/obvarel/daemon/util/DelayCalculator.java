package pro.obvarel.daemon.util;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;

public final class DelayCalculator {

    private DelayCalculator() {
    }

    /**
     * Milliseconds from now to the next start of the given hour of the local day, e.g. 7 gives the
     * delay to the next 07:00 (tomorrow's, when today's has passed).
     */
    public static long calculate(int hour) {
        return calculate(LocalDateTime.now(), hour);
    }

    static long calculate(LocalDateTime now, int hour) {
        LocalDateTime next = now.toLocalDate().atTime(LocalTime.of(hour, 0));
        if (!next.isAfter(now)) {
            next = next.plusDays(1);
        }
        return Duration.between(now, next).toMillis();
    }
}
