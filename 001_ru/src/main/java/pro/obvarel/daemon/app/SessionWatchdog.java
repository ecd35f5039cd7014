/*
 * Reports the system as safe through SafeCondition.isSafe while its flag is set. Opening any
 * session clears the flag under the inherited lock. Closing any session sets the flag again and
 * wakes threads waiting on that lock.
 */
package pro.obvarel.daemon.app;

import pro.obvarel.daemon.web.app.Session;
import pro.obvarel.daemon.web.app.SessionHolder;
import ru.torteza.daemon.reboot.SafeCondition;

class SessionWatchdog extends SafeCondition implements SessionHolder.SessionListener {

    private boolean noSessionOpen = true;

    public SessionWatchdog() {
        super(480);
    }

    @Override
    protected boolean isSafe() {
        return noSessionOpen;
    }

    @Override
    public void onSessionOpened(Session session) {
        synchronized (lock) {
            noSessionOpen = false;
        }
        session.addCloseListener(new SessionResumeListener());
    }

    private class SessionResumeListener implements Session.SessionCloseListener {

        @Override
        public void onClose() {
            synchronized (lock) {
                noSessionOpen = true;
                lock.notifyAll();
            }
        }
    }
}
