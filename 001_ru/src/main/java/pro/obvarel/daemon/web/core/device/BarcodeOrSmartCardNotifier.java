/*
 * Forwards each identifier read by an input device to web clients, sending only the identifier's
 * value. An identifier of type Barcode goes to the barcode route, and any other type goes to the
 * smart card route.
 */
package pro.obvarel.daemon.web.core.device;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.web.ApiPaths.InputDeviceRoutes;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.WebSocketMessage;

import ru.torteza.hdw.dev.idr.Identifier;
import ru.torteza.hdw.dev.idr.IdentifierListener;

public class BarcodeOrSmartCardNotifier implements IdentifierListener {
    private static final Logger log = LoggerFactory.getLogger("pro.obvarel.daemon.web.core.device.BarcodeOrSmartCardNotifier");

    private final WebServer webServer;

    /**
     * A null web server is rejected here, at wiring time, rather than failing on the first
     * identifier.
     */
    public BarcodeOrSmartCardNotifier(WebServer webServer) {
        if (webServer == null) {
            throw new IllegalArgumentException("WebServer is null");
        }
        this.webServer = webServer;
    }

    @Override
    public void onIdentified(Identifier id) {
        log.info("Notify id: {}", id);
        webServer.enqueue(new WebSocketMessage(
                id.getType() == Identifier.Type.Barcode ? InputDeviceRoutes.BARCODE : InputDeviceRoutes.SMARTCARD,
                id.getValue()
        ));
    }

    @Override
    public void onError() {
        // A read error is only logged, and web clients receive no message for it.
        log.info("Read error");
    }
}
