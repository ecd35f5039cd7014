/*
 * Contract for the objects HandlerRegistry maps to path roots. Implementations turn request data,
 * given either as a raw body or as decoded parameters, into a WebResponse, or signal failure with
 * HandlerException. Looking up a session by UUID can fail in three separate ways, and each has its
 * own checked exception.
 */
package pro.obvarel.daemon.webserver.handler;

import java.util.Map;
import java.util.UUID;

import pro.obvarel.daemon.web.app.Session;
import pro.obvarel.daemon.web.app.SessionHasWrongTypeException;
import pro.obvarel.daemon.web.app.SessionLockedException;
import pro.obvarel.daemon.web.app.SessionNotExistException;
import pro.obvarel.daemon.webserver.RequestData;

public interface RequestHandler {
    String getName();

    Session findSession(UUID sessionId)
            throws SessionNotExistException, SessionHasWrongTypeException, SessionLockedException;

    WebResponse<?> handle(RequestData request, String body) throws HandlerException;

    WebResponse<?> handlePost(RequestData request, String body) throws HandlerException;

    WebResponse<?> handleParams(RequestData request, Map<String, String> params) throws HandlerException;

    void send(String url, Map<String, String> params, String data) throws HandlerException;
}
