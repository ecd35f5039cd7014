package pro.obvarel.daemon.web.app;

public class SessionCleanupTask implements Runnable {

    private final SessionHolder session;

    public SessionCleanupTask(SessionHolder session) {
        this.session = session;
    }

    @Override
    public void run() {
        session.cancelCurrent();
    }
}
