/*
 * Opens, duplicates and resets sessions on three web paths. Open and duplicate both parse a
 * LocalSessionCreateRequest and pass its type and timeout to SessionHelper.createSession with
 * DEVICE_SCREEN interaction. Duplicate also passes the requested session id. Reset goes straight
 * to the holder and answers SUCCESS once resetSession returns. A JsonSyntaxException becomes a
 * HandlerException, and other URLs answer WRONG_PATH.
 */
package pro.obvarel.daemon.web.core.session;

import pro.obvarel.daemon.web.AbstractWebHandler;
import pro.obvarel.daemon.web.app.InteractionType;
import pro.obvarel.daemon.web.app.SessionHolder;
import pro.obvarel.daemon.web.app.SessionParams;
import pro.obvarel.daemon.webserver.RequestData;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.handler.HandlerException;
import pro.obvarel.daemon.webserver.handler.WebResponse;
import pro.obvarel.json.JsonSyntaxException;

public class SessionControlHandler extends AbstractWebHandler {
    private final SessionHelper sessionHelper;

    public SessionControlHandler(SessionHolder holder, WebServer wss) {
        super(wss);
        this.sessionHelper = new SessionHelper(holder);
    }

    @Override
    public WebResponse<?> handle(RequestData input, String body) throws HandlerException {
        try {
            if ("/obvarel/local/app/session/open".equals(input.getUrl())) {
                LocalSessionCreateRequest param = gson.fromJson(body, LocalSessionCreateRequest.class);
                // SessionParams is built from positional arguments. Here only the type,
                // DEVICE_SCREEN and the timeout are set, and every other slot is null, including
                // the id slot that the duplicate path fills.
                return sessionHelper.createSession(new SessionParams(null, null, param.getSessionType(), null, null, InteractionType.DEVICE_SCREEN, param.getSessionTimeout()));
            } else if ("/obvarel/local/app/session/duplicate".equals(input.getUrl())) {
                LocalSessionCreateRequest param = gson.fromJson(body, LocalSessionCreateRequest.class);
                return sessionHelper.createSession(new SessionParams(null, null, param.getSessionType(), param.getSessionId(), null, InteractionType.DEVICE_SCREEN, param.getSessionTimeout()));
            } else if ("/obvarel/local/app/session/reset".equals(input.getUrl())) {
                sessionHelper.getSessionHolder().resetSession();
                return WebResponse.SUCCESS;
            }
        } catch (JsonSyntaxException e) {
            throw new HandlerException(e);
        }

        return WebResponse.WRONG_PATH;
    }
}
