/*
 * Handler base that resolves a request's session through a SessionHolder, limited to the session
 * types given at construction. It refuses the session while the payment terminal reports busy.
 */
package pro.obvarel.daemon.web.app;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.Services;
import pro.obvarel.daemon.web.AbstractWebHandler;
import pro.obvarel.daemon.webserver.WebServer;

public abstract class AbstractAppHandler extends AbstractWebHandler {

    protected final SessionHolder sessionHolder;
    protected final SessionType[] sessionTypes;
    private final Logger logger = LoggerFactory.getLogger(AbstractAppHandler.class.getName());

    @SuppressWarnings("WeakerAccess")
    public AbstractAppHandler(SessionHolder sessionHolder, WebServer webServer, SessionType... sessionTypes) {
        super(webServer);

        if (sessionHolder == null) {
            throw new IllegalArgumentException("Session holder is null");
        }

        // An empty varargs array passes this check, and SessionHolderImpl.getSession treats no
        // types as accepting any session type.
        if (sessionTypes == null) {
            throw new IllegalArgumentException("SessionType is null");
        }


        this.sessionHolder = sessionHolder;
        this.sessionTypes = sessionTypes;
    }

    @Override
    public final Session findSession(UUID sessionId) throws SessionNotExistException, SessionHasWrongTypeException, SessionLockedException {

        // The lookup runs first, so a missing or wrong-type session is reported before the payment
        // check. With SessionHolderImpl, a found session is already touched even when the busy
        // terminal then rejects it.
        Session session = sessionHolder.getSession(sessionId, sessionTypes);

        if (Services.getPos() != null && Services.getPos().isBusy()) {
            throw new SessionLockedException("Payment in progress. @jdoe Check UI logic :))");
        }

        return session;
    }
}
