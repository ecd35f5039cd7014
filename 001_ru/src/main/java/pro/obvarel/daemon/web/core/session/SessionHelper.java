/*
 * Provides the session operations shared by the session web handlers: creating a session through
 * the holder's factory, and closing, checking or touching a session already resolved for the
 * request. Each method returns a WebResponse instead of throwing. Creation maps busy and creation
 * failures to error responses defined on AbstractWebHandler. The other three methods answer
 * ERROR_SESSION_NOT_FOUND for a null session.
 */
package pro.obvarel.daemon.web.core.session;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.web.AbstractWebHandler;
import pro.obvarel.daemon.web.app.Session;
import pro.obvarel.daemon.web.app.SessionBusyException;
import pro.obvarel.daemon.web.app.SessionCreatingException;
import pro.obvarel.daemon.web.app.SessionHolder;
import pro.obvarel.daemon.web.app.SessionParams;
import pro.obvarel.daemon.webserver.handler.WebResponse;

public class SessionHelper {
    private final Logger log = LoggerFactory.getLogger(SessionHelper.class);

    private final SessionHolder sessionHolder;

    public SessionHelper(SessionHolder holder) {
        // Rejecting a null holder here lets every later method use it without a check.
        if (holder == null) {
            throw new IllegalArgumentException("Session holder is null");
        }

        this.sessionHolder = holder;
    }

    public SessionHolder getSessionHolder() {
        return sessionHolder;
    }

    public WebResponse<?> createSession(SessionParams param) {
        log.info("{}", "------------------------------------------------------------------------------------");

        try {
            log.info("Try to create  session, request: {}", param);

            UUID uuid = sessionHolder.getFactory().createSession(param);

            log.info("Success, uuid={}\n", uuid);

            // On success, the response body is the new session's UUID.
            return new WebResponse<>(uuid);
        } catch (SessionBusyException e) {
            log.info("Session busy", e);
            return AbstractWebHandler.ERROR_DEVICE_BUSY;
        } catch (SessionCreatingException e) {
            log.info("Can't create session", e);
            return AbstractWebHandler.ERROR_SESSION_CREATE.withException(e);
        }
    }

    public WebResponse<?> closeSession(Session session) {
        log.info("Try close session");

        if (session == null) {
            return AbstractWebHandler.ERROR_SESSION_NOT_FOUND;
        }

        // Closing is delegated entirely to the session's reset(); the holder is not called here.
        session.reset();

        log.info("Session closed\n");

        return WebResponse.SUCCESS;
    }

    public WebResponse<?> checkSession(Session session) {
        log.info("Check session");

        if (session == null) {
            return AbstractWebHandler.ERROR_SESSION_NOT_FOUND;
        }

        // A check only confirms that a session was resolved for the request and leaves it
        // untouched, unlike touchSession, which calls payload().
        return WebResponse.SUCCESS;
    }

    /**
     * A null session answers ERROR_SESSION_NOT_FOUND; otherwise the session's payload() is called.
     */
    public WebResponse<?> touchSession(Session session) {
        log.info("Touch session");

        if (session == null) {
            return AbstractWebHandler.ERROR_SESSION_NOT_FOUND;
        }

        session.payload();
        return WebResponse.SUCCESS;
    }
}
