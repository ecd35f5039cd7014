/*
 * Keeps a millisecond running-time counter advanced by a daemon thread that starts when the class
 * loads; Stopwatch instances measure against this counter.
 */
package pro.obvarel.daemon.timer;

/**
 * Счётчик времени работы: тикает шагами по 100 мс, скачки системных часов не учитываются
 */
public class Uptime {

    /**
     * Written only by the ticker thread; volatile lets other threads see each update.
     */
    private static volatile long ticks = 0;

    static {
        Thread ticker = new Thread(new Ticker(), "DaemonTimer");
        ticker.setDaemon(true);
        ticker.start();
    }

    public static long getTicks() {
        return ticks;
    }

    public static Stopwatch startStopwatch() {
        return new Stopwatch(ticks);
    }

    private static class Ticker implements Runnable {

        @Override
        public void run() {
            try {
                long last = System.currentTimeMillis();
                while (!Thread.currentThread().isInterrupted()) {
                    Thread.sleep(100);
                    long current = System.currentTimeMillis();
                    // Example: a wall-clock jump of one hour forward gives a delta of about
                    // 3600100, outside the 0..200 window, so only 100 is added; a backward jump
                    // also adds 100.
                    if (current > last && current - last < 200) {
                        ticks += current - last;
                    } else {
                        ticks += 100;
                    }
                    last = current;
                }
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
