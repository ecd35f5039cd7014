/*
 * Measures elapsed time from an Uptime tick count captured at creation, so readings follow
 * Uptime's counter rather than the wall clock.
 */
package pro.obvarel.daemon.timer;

import java.util.concurrent.TimeUnit;

public class Stopwatch {

    private final long startTicks;

    Stopwatch(long tick) {
        this.startTicks = tick;
    }

    /**
     * Проверка на окончание интервала
     * @param period Интервал
     * @param timeUnit Единицы измерения
     */
    public boolean hasElapsed(long period, TimeUnit timeUnit) {
        // Example: started at tick 1000 with the counter now at 4000, hasElapsed(3, SECONDS)
        // compares 3000 >= 3000 and returns true.
        if (period < 0) {
            throw new IllegalArgumentException("Period must be positive");
        } else if (period == 0) {
            return true;
        } else {
            long elapsedMillis = Uptime.getTicks() - startTicks;
            return elapsedMillis >= timeUnit.toMillis(period);
        }
    }

    /**
     * Прошедшее время
     * @param timeUnit Единицы измерения
     */
    public long elapsed(TimeUnit timeUnit) {
        long elapsedMillis = Uptime.getTicks() - startTicks;
        // TimeUnit.convert truncates, so 2500 ms reads as 2 seconds.
        return timeUnit.convert(elapsedMillis, TimeUnit.MILLISECONDS);
    }
}
