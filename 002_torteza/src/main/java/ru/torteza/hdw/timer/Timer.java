/*
 * Keeps a coarse millisecond counter. A daemon thread, started when the class is first loaded,
 * adds 10 after each 10 ms sleep, and getCurrent reads it without locking.
 */
package ru.torteza.hdw.timer;

public class Timer {
    /**
     * Only the runner thread writes this value, so volatile is enough for readers to see updates.
     */
    private static volatile long current = 0;

    static {
        Thread th = new Thread(new Runner(), "HdwTimer");
        th.setDaemon(true);
        th.start();
    }

    private Timer() {
    }


    public static long getCurrent() {
        return current;
    }

    private static class Runner implements Runnable {
        @Override
        public void run() {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    Thread.sleep(10);
                    current += 10;
                }
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
