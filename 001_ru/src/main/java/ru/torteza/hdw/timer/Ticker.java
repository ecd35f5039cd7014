/*
 * Software millisecond clock shared by all TickSnapshots. A daemon thread, started when the class
 * first initialises, sleeps 10 ms and then adds 10 to ticks, in a loop. The count starts at 0 when
 * the class loads and lags real time, since each sleep lasts at least 10 ms.
 */
package ru.torteza.hdw.timer;

public class Ticker {
    /**
     * Only the timer thread writes this field, so += has no competing writer; volatile makes each
     * update visible to reader threads.
     */
    private static volatile long ticks = 0;

    static {
        Thread running = new Thread(new TickLoop(), "HdwTimer");
        // As a daemon, the timer thread does not keep the JVM running.
        running.setDaemon(true);
        running.start();
    }

    public static long getTicks() {
        return ticks;
    }

    public static TickSnapshot snapshot() {
        return new TickSnapshot(ticks);
    }


    private static class TickLoop implements Runnable {
        @Override
        public void run() {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    Thread.sleep(10);
                    ticks += 10;
                }
            } catch (InterruptedException ignore) {
                // The interrupt flag is restored so the thread's interrupted state stays visible
                // after the loop ends.
                Thread.currentThread().interrupt();
            }
        }
    }
}
