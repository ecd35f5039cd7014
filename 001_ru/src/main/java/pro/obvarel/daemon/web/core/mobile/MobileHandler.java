/*
 * Serves one web path whose response, built by createSecureQr, is a token string for a mobile
 * client. The token joins the static key of the point reference, read from ReferencesStorage, with
 * a fresh UUID from the session holder's factory. Any other URL answers WRONG_PATH. Missing
 * references and a busy session become error responses rather than thrown exceptions.
 */
package pro.obvarel.daemon.web.core.mobile;

import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.web.AbstractWebHandler;
import pro.obvarel.daemon.web.app.SessionBusyException;
import pro.obvarel.daemon.web.app.SessionHolder;
import pro.obvarel.daemon.webserver.RequestData;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.handler.HandlerException;
import pro.obvarel.daemon.webserver.handler.WebResponse;
import pro.obvarel.daemon.references.ReferencesStorage;
import pro.obvarel.model2.ref.PointDto;
import ru.torteza.daemon.diagnostics.ErrorTracker;

//Handler for mobile service functions
public class MobileHandler extends AbstractWebHandler {
    private static final Logger log = LoggerFactory.getLogger(MobileHandler.class);

    private final SessionHolder sessionHolder;
    private final ReferencesStorage referenceStore;

    public MobileHandler(WebServer ws, SessionHolder holder, ReferencesStorage referenceStore) {
        super(ws);
        this.sessionHolder = holder;
        this.referenceStore = referenceStore;
    }

    @Override
    public WebResponse handleParams(RequestData input, Map<String, String> params) throws HandlerException {
        switch (input.getUrl()) {
            case "/obvarel/local/mobile/token":
                return createSecureQr();
            default:
                return WebResponse.WRONG_PATH;
        }
    }

    private WebResponse createSecureQr() {
        log.info("{}", "------------------------------------------------------------------------------------");
        log.info("Try to get secure QR");

        try {
            PointDto pointDto = referenceStore.getReferences().getPoint();

            // Both the point and its static key are checked because the key is embedded in the
            // token; without this check the token would carry the text null. The problem goes to
            // ErrorTracker through reportProblemOnce, and ERROR_REFERENCES_NOT_LOADED is returned.
            if (pointDto == null || pointDto.getStaticKey() == null) {
                log.error("Point reference is not loaded. Service impossible");
                ErrorTracker.reportProblemOnce("QR: Point reference is not loaded. Service impossible");
                return ERROR_REFERENCES_NOT_LOADED;
            }

            UUID uuid = sessionHolder.getFactory().generateDynamicKey();

            log.info("Success, token value={}", uuid);

            // The token is a semicolon-separated list of key=value pairs. The static key is in s
            // and the generated UUID is in d, while the remaining fields are fixed text.
            return new WebResponse<>("v=1;g=p;f=001;s=" + pointDto.getStaticKey() + ";d=" + uuid);
        } catch (SessionBusyException e) {
            log.error("Session busy", e);
            return ERROR_DEVICE_BUSY;
        }
    }
}
