/*
 * Handles web calls on an existing local session: close and payload arrive through handle(), and
 * check arrives through handleParams(). Each call takes the session carried by the request and
 * delegates to a SessionHelper built on the same SessionHolder. That helper answers
 * ERROR_SESSION_NOT_FOUND when the request carries no session. findSession resolves a session id
 * through the holder after first rejecting a null id.
 */
package pro.obvarel.daemon.web.core.session;

import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.web.AbstractWebHandler;
import pro.obvarel.daemon.web.app.Session;
import pro.obvarel.daemon.web.app.SessionHasWrongTypeException;
import pro.obvarel.daemon.web.app.SessionHolder;
import pro.obvarel.daemon.web.app.SessionLockedException;
import pro.obvarel.daemon.web.app.SessionNotExistException;
import pro.obvarel.daemon.webserver.RequestData;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.handler.HandlerException;
import pro.obvarel.daemon.webserver.handler.WebResponse;

public class LocalSessionHandler extends AbstractWebHandler {
    private final Logger log = LoggerFactory.getLogger(LocalSessionHandler.class);

    private final SessionHolder sessionHolder;
    private final SessionHelper sessionHelper;

    public LocalSessionHandler(SessionHolder holder, WebServer wss) {
        super(wss);
        this.sessionHolder = holder;
        this.sessionHelper = new SessionHelper(holder);
    }

    @Override
    public WebResponse<?> handle(RequestData input, String body) throws HandlerException {
        // The close path calls reset() on the session, and the payload path calls its payload();
        // both return SUCCESS once the call returns.
        if ("/obvarel/local/app/session/close".equals(input.getUrl())) {
            return sessionHelper.closeSession(input.getSession());
        } else if ("/obvarel/local/app/session/payload".equals(input.getUrl())) {
            return sessionHelper.touchSession(input.getSession());
        }

        return WebResponse.WRONG_PATH;
    }

    @Override
    public WebResponse<?> handleParams(RequestData input, Map<String, String> params) {
        if ("/obvarel/local/app/session/check".equals(input.getUrl())) {
            return sessionHelper.checkSession(input.getSession());
        }
        
        return WebResponse.WRONG_PATH;
    }

    @Override
    public Session findSession(UUID uuid) throws SessionNotExistException, SessionHasWrongTypeException, SessionLockedException {
        if (uuid == null) {
            throw new SessionNotExistException("SessionId is null");
        }

        return sessionHolder.getSession(uuid);
    }
}
