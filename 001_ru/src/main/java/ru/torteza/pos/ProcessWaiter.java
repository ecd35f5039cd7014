/*
 * Waits up to a timeout for a process to exit by polling its exit value.
 */
package ru.torteza.pos;

import java.util.concurrent.TimeUnit;

public class ProcessWaiter {
    public static boolean waitForExit(Process process, long timeout, TimeUnit timeUnit) throws InterruptedException {
        long startNanos = System.nanoTime();
        long timeoutNanos = timeUnit.toNanos(timeout);
        for (; ; ) {
            try {
                //This method is fast and does not block thread.
                //When process is running it throws IllegalThreadStateException
                process.exitValue();
                return true;
            } catch (IllegalThreadStateException e) {
                if (timeoutNanos > 0)
                    Thread.sleep(Math.min(TimeUnit.NANOSECONDS.toMillis(timeoutNanos) + 1, 100));
                timeoutNanos = timeUnit.toNanos(timeout) - (System.nanoTime() - startNanos);
                if (timeoutNanos <= 0)
                    return false;
            }
        }
    }
}
