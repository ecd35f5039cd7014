/*
 * Owns the current session: it hands out the factory that creates it, looks it up by id and type,
 * notifies listeners when one opens, and prolongs or resets it.
 */
package pro.obvarel.daemon.web.app;

import java.util.UUID;

public interface SessionHolder {

    SessionFactory getFactory() throws SessionBusyException;

    Session getSession(UUID sessionId, SessionType... type) throws SessionNotExistException, SessionHasWrongTypeException;

    void addListener(SessionListener listener);

    void cancelCurrent();

    void prolongSession();

    void resetSession();

    interface SessionListener {
        void onSessionOpened(Session session);
    }

}
