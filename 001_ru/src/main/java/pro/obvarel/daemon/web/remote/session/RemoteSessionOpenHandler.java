/*
 * Answers GET version with the constant apiVersion and POST v1/open by parsing a
 * RemoteSessionCreateRequest and passing its fields to SessionHelper.createSession with
 * interaction type MOBILE_NETWORK. Opening is refused with ERROR_REFERENCES_NOT_LOADED while the
 * references hold no point. A body that is not valid JSON is rethrown as a HandlerException.
 */
package pro.obvarel.daemon.web.remote.session;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.references.ReferencesStorage;
import pro.obvarel.daemon.web.AbstractWebHandler;
import pro.obvarel.daemon.web.app.InteractionType;
import pro.obvarel.daemon.web.app.SessionHolder;
import pro.obvarel.daemon.web.app.SessionParams;
import pro.obvarel.daemon.web.core.session.SessionHelper;
import pro.obvarel.daemon.webserver.RequestData;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.handler.HandlerException;
import pro.obvarel.daemon.webserver.handler.WebResponse;
import pro.obvarel.json.JsonSyntaxException;

/**
 * Opens sessions for remote clients (a mobile phone over the network). Unlike the device screen,
 * the holder checks the point static key and, when the point requires it, the dynamic key issued
 * by /obvarel/local/mobile/token.
 */
public class RemoteSessionOpenHandler extends AbstractWebHandler {
    public static final String versionUrl = "/obvarel/remote/session/version";
    public static final String openUrl = "/obvarel/remote/session/v1/open";
    /**
     * Returned as-is by the version url; openUrl carries the same version as v1.
     */
    public static final String apiVersion = "1";

    private final Logger log = LoggerFactory.getLogger(RemoteSessionOpenHandler.class);

    private final SessionHelper sessionHelper;
    private final ReferencesStorage references;

    public RemoteSessionOpenHandler(SessionHolder holder, WebServer wss, ReferencesStorage references) {
        super(wss);
        this.sessionHelper = new SessionHelper(holder);
        this.references = references;
    }

    @Override
    public WebResponse<?> handleParams(RequestData input, Map<String, String> params) {
        if (versionUrl.equals(input.getUrl())) {
            return new WebResponse<>(apiVersion);
        }
        return WebResponse.WRONG_PATH;
    }

    @Override
    public WebResponse<?> handle(RequestData input, String body) throws HandlerException {
        if (!openUrl.equals(input.getUrl())) {
            return WebResponse.WRONG_PATH;
        }
        // Checked before the body is parsed, so while no point is loaded every open request gets
        // the same error, valid body or not.
        if (references.getReferences().getPoint() == null) {
            log.error("Point reference is not loaded, can't open remote session");
            return ERROR_REFERENCES_NOT_LOADED;
        }
        try {
            RemoteSessionCreateRequest param = gson.fromJson(body, RemoteSessionCreateRequest.class);
            // The fourth argument is always null and the interaction type is fixed to
            // MOBILE_NETWORK (id 3) whatever the body holds; user id and timeout may be null.
            return sessionHelper.createSession(new SessionParams(param.getStaticKey(), param.getDynamicKey(),
                    param.getSessionType(), null, param.getUserId(), InteractionType.MOBILE_NETWORK, param.getSessionTimeout()));
        } catch (JsonSyntaxException e) {
            throw new HandlerException(e);
        }
    }
}
