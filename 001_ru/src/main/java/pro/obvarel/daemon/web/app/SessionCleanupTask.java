/*
 * Runnable that calls cancelCurrent on the given SessionHolder each time it is run.
 */
package pro.obvarel.daemon.web.app;

public class SessionCleanupTask implements Runnable {

    private final SessionHolder sessionHolder;

    public SessionCleanupTask(SessionHolder sessionHolder) {
        this.sessionHolder = sessionHolder;
    }

    @Override
    public void run() {
        sessionHolder.cancelCurrent();
    }
}
