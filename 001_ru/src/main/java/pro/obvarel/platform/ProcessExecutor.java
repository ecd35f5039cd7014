/*
 * Runs an external command with a bounded wait, capturing its standard output and error on two
 * background threads. It returns an InvokeResult with the exit code and elapsed time. A single
 * static listener, shared by every caller, receives error reports, notes on nonzero exits and
 * notices of runs slower than 750 ms. With no listener set, these reports are dropped. Timeouts
 * and I/O or interrupt failures are raised as ProcessException.
 */
package pro.obvarel.platform;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class ProcessExecutor {

    private static File binDirectory = new File("./bin");

    private static ProcessListener listener;

    /**
     * Установить callback
     */
    public static void setListener(final ProcessListener listener) {
        ProcessExecutor.listener = listener;
    }

    /**
     * Execute custom process
     */
    public static InvokeResult execute(final String[] commands,
                                       final int timeoutSeconds,
                                       final boolean dumpOutput) throws ProcessException {

        if (commands == null || commands.length == 0) {
            throw new IllegalArgumentException("Wrong params");
        }

        // Both ends are allowed: 3 and 180 pass, while 2 and 181 throw.
        if (timeoutSeconds < 3 || timeoutSeconds > 180) {
            throw new IllegalArgumentException("Timeout must be in range 3..180");
        }
        try {
            final long startTime = System.currentTimeMillis();
            String fileEncoding = System.getProperty("file.encoding");
            // A missing file.encoding or windows-1251 is replaced by "866" as the charset for
            // reading both output streams. Any other value is used as it is.
            if (fileEncoding == null || fileEncoding.equals("windows-1251")) {
                fileEncoding = "866";
            }
            final Process process = Runtime.getRuntime().exec(commands);
            // Closing the child's standard input gives it end of input at once, so a command that
            // reads input does not wait for it.
            process.getOutputStream().close();
            final StringBuffer message = new StringBuffer();
            final StringBuffer errmsg = new StringBuffer();
            // The readers start before waitFor so that both pipes keep being emptied. A child that
            // fills a pipe buffer nobody reads could block and never exit. StringBuffer is used
            // because these threads append to it while the calling thread later reads it.
            final Thread outReader = drain(new BufferedReader(new InputStreamReader(process.getInputStream(), fileEncoding)), message);
            final Thread errReader = drain(new BufferedReader(new InputStreamReader(process.getErrorStream(), fileEncoding)), errmsg);
            // wait for completition
            final boolean success = process.waitFor(timeoutSeconds, TimeUnit.SECONDS);
            if (success) {
                // Bounded, as a child left running in the background may keep the pipes open.
                outReader.join(1000);
                errReader.join(1000);
                // Standard output is read while the process runs, and returned only on request.
                // Otherwise message stays empty.
                // A nonzero exit does not throw here. Callers decide what to do, for example with
                // InvokeResult.throwIfFailed.
                final int resultCode = process.exitValue();
                if (resultCode != 0) {
                    // Standard error is logged only on a nonzero exit. It goes to the listener log
                    // and never into the returned message.
                    logMessage("Process '" + Arrays.toString(commands) + "' completed with wrong code=" + resultCode + ", error=" + errmsg);
                }
                // Clamped at 0 in case the wall clock moves backwards. The time covers exec, the
                // wait and the reader joins.
                final long executionTime = Math.max(System.currentTimeMillis() - startTime, 0);
                // The limit is strictly above 750 ms: a 751 ms run is reported, and a 750 ms run
                // is not.
                if (executionTime > 750 && listener != null) {
                    listener.onSlowExecution(Arrays.toString(commands), executionTime);
                }
                return new InvokeResult(resultCode, dumpOutput ? message.toString() : "", executionTime);
            } else {
                // On timeout the child is stopped and a ProcessException is thrown. The daemon
                // reader threads are not joined.
                process.destroy();
                final ProcessException pe = new ProcessException("Process '" + Arrays.toString(commands) + "' execution more than " + timeoutSeconds + " seconds. Kill it");
                logError(pe);
                throw pe;
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag, which waitFor or join cleared when they threw. This
            // exception is not sent to the listener.
            Thread.currentThread().interrupt();
            throw new ProcessException(e);
        } catch (IOException e) {
            logError(e);
            throw new ProcessException(e);
        }
    }

    private static Thread drain(final BufferedReader reader, final StringBuffer target) {
        final Thread thread = new Thread(() -> {
            try (BufferedReader r = reader) {
                String line;
                while ((line = r.readLine()) != null) {
                    // Empty lines are skipped, and kept lines are trimmed and joined by a newline,
                    // so the lines " a ", "", "b" become a and b separated by one newline.
                    if (line.length() > 0) {
                        if (target.length() > 0) {
                            target.append('\n');
                        }
                        target.append(line.trim());
                    }
                }
            } catch (IOException e) {
                logError(e);
            }
        });
        // Daemon threads do not keep the JVM alive if a child that never closes its output leaves
        // them waiting in readLine.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /**
     * Логировать ошибку
     */
    public static final void logError(Throwable e) {
        if (listener != null) {
            listener.onError(e);
        }
    }

    /**
     * Логировать сообщение
     */
    public static final void logMessage(String message) {
        if (listener != null) {
            listener.onMessage(message);
        }
    }

    /**
     * Слушатель события завершения процесса
     */
    public interface ProcessListener {

        void onError(Throwable e);

        void onMessage(String message);

        void onSlowExecution(String command, long durationMillis);
    }
}
