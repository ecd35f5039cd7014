/*
 * Routes POST close and payload to SessionHelper.closeSession and touchSession, and GET check to
 * checkSession, each given the session that the dispatcher resolved through this handler's
 * findSession. findSession throws SessionNotExistException when the request carried no usable
 * session id and otherwise returns what the holder gives for that id, with no check of session
 * type. Any other url or method combination gives WRONG_PATH.
 */
package pro.obvarel.daemon.web.remote.session;

import java.util.Map;
import java.util.UUID;

import pro.obvarel.daemon.references.ReferencesStorage;
import pro.obvarel.daemon.web.AbstractWebHandler;
import pro.obvarel.daemon.web.app.Session;
import pro.obvarel.daemon.web.app.SessionHasWrongTypeException;
import pro.obvarel.daemon.web.app.SessionHolder;
import pro.obvarel.daemon.web.app.SessionLockedException;
import pro.obvarel.daemon.web.app.SessionNotExistException;
import pro.obvarel.daemon.web.core.session.SessionHelper;
import pro.obvarel.daemon.webserver.RequestData;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.handler.HandlerException;
import pro.obvarel.daemon.webserver.handler.WebResponse;

/**
 * Remote counterpart of the local session handler: POST close and payload, GET check, for the
 * session resolved on the request. Any session type is accepted.
 */
public class RemoteSessionHandler extends AbstractWebHandler {
    public static final String closeUrl = "/obvarel/remote/session/close";
    public static final String payloadUrl = "/obvarel/remote/session/payload";
    public static final String checkUrl = "/obvarel/remote/session/check";

    private final SessionHolder sessionHolder;
    private final SessionHelper sessionHelper;

    public RemoteSessionHandler(SessionHolder holder, WebServer wss, ReferencesStorage references) {
        super(wss);
        this.sessionHolder = holder;
        this.sessionHelper = new SessionHelper(holder);
    }

    @Override
    public WebResponse<?> handle(RequestData input, String body) throws HandlerException {
        // A request with no session id is stopped in findSession before this point, so the helper
        // always gets a session resolved from an id.
        if (closeUrl.equals(input.getUrl())) {
            return sessionHelper.closeSession(input.getSession());
        } else if (payloadUrl.equals(input.getUrl())) {
            return sessionHelper.touchSession(input.getSession());
        }
        return WebResponse.WRONG_PATH;
    }

    @Override
    public WebResponse<?> handleParams(RequestData input, Map<String, String> params) {
        // check is served for GET only; a POST to checkUrl falls through handle to WRONG_PATH.
        if (checkUrl.equals(input.getUrl())) {
            return sessionHelper.checkSession(input.getSession());
        }
        return WebResponse.WRONG_PATH;
    }

    @Override
    public Session findSession(UUID uuid) throws SessionNotExistException, SessionHasWrongTypeException, SessionLockedException {
        // A missing header and a malformed UUID both arrive here as null, because the dispatcher's
        // sessionId returns null in either case; the dispatcher answers this exception with
        // ERROR_SESSION_NOT_FOUND.
        if (uuid == null) {
            throw new SessionNotExistException("SessionId is null");
        }
        // No session type is checked here, so a session of any type can be closed, touched or
        // checked.
        return sessionHolder.getSession(uuid);
    }
}
