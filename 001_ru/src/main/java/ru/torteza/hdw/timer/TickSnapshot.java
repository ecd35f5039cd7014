/*
 * Records the Ticker count at creation and answers whether a given period has passed since then.
 * The counter advances in 10 ms steps, so elapsed values are multiples of 10.
 */
package ru.torteza.hdw.timer;

import java.util.concurrent.TimeUnit;

public class TickSnapshot {
    private final long startTicks;

    TickSnapshot(long start) {
        startTicks = start;
    }

    public long getStartTicks() {
        return startTicks;
    }

    /**
     * The period is converted with unit, so hasElapsed(2, SECONDS) needs 2000 ticks. Zero returns
     * true at once, and a negative period throws.
     */
    public boolean hasElapsed(long aPeriodMs, TimeUnit unit) {

        if (aPeriodMs < 0) {
            throw new IllegalArgumentException("Period must be positive");
        }

        if (aPeriodMs == 0) {
            return true;
        }

        long delta = Ticker.getTicks() - startTicks;

        long threshold = unit.toMillis(aPeriodMs);

        return delta >= threshold;
    }

    public long getElapsed() {
        return Ticker.getTicks() - startTicks;
    }
}
