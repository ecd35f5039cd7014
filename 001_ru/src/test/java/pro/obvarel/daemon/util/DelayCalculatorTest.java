/*
 * Checks that DelayCalculator.calculate returns the milliseconds from a given time to the next
 * occurrence of the given hour, here 07:00.
 */
package pro.obvarel.daemon.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDateTime;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class DelayCalculatorTest {

    @Test
    void delayRunsToTheNextStartOfTheHour() {
        LocalDateTime day = LocalDateTime.of(2024, 3, 1, 0, 0);
        assertEquals(TimeUnit.MINUTES.toMillis(1), DelayCalculator.calculate(day.withHour(6).withMinute(59), 7));
        // Exactly at 07:00 the delay is a full day, not zero; one hour later it is 23 hours to the
        // next day's 07:00.
        assertEquals(TimeUnit.HOURS.toMillis(24), DelayCalculator.calculate(day.withHour(7), 7));
        assertEquals(TimeUnit.HOURS.toMillis(23), DelayCalculator.calculate(day.withHour(8), 7));
    }
}
