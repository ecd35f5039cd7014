/*
 * Abstract UpdateListener that logs each stage of an update job. It makes the queue, start, list
 * and error callbacks final, so subclasses only supply handleError and onFinished. onError logs a
 * stack dump, reports the exception message once through ErrorTracker, and then delegates to
 * handleError.
 */
package pro.obvarel.daemon.update;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.daemon.diagnostics.ErrorTracker;
import ru.torteza.updater5.client.UpdateListener;
import ru.torteza.updater5.model.UpdateList;

/**
 * Base update listener implementation that prints the update stages in the log
 * and delegates error handling to subclasses.
 */
abstract class BaseUpdateListener implements UpdateListener {

    /**
     * The logger is named after this base class for every subclass, so all listener output shares
     * one category.
     */
    protected final Logger logger = LoggerFactory.getLogger(BaseUpdateListener.class);

    @Override
    public final void onQueued() {
        logger.info("Pending");
    }

    @Override
    public final void onStart() {
        logger.info("-----------------------------------------------");
        logger.info("Start");
    }

    @Override
    public final void onListReceived(UpdateList list) {
        logger.info("Confirmed: {}", list);
    }

    @Override
    public final void onError(Exception e) {
        // This is the stack of the thread calling onError, taken at this point; it is not the
        // stack trace stored in the exception.
        String err = stackTraceToString(Thread.currentThread().getStackTrace());
        logger.info("{}", err);
        ErrorTracker.reportOnce(e.getMessage());
        logger.info("Error");
        handleError();
    }

    protected abstract void handleError();

    /**
     * Builds one line per frame: a tab, then class.method, then the file name and line number in
     * parentheses, then a newline, for example a tab followed by "a.B.run(B.java:12)". Null or
     * empty input gives an empty string.
     */
    private static String stackTraceToString(StackTraceElement[] stack) {
        if (stack == null || stack.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement s: stack) {
            sb.append("\t")
                    .append(s.getClassName()).append(".").append(s.getMethodName())
                    .append("(")
                    .append(s.getFileName()).append(":").append(s.getLineNumber())
                    .append(")")
                    .append("\n");
        }
        return sb.toString();
    }
}
