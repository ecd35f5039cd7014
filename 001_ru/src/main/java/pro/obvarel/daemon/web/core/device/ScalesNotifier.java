/*
 * Relays each weighing event from the scales to web clients on the scales input route, after
 * logging it, with the event object itself as the payload.
 */
package pro.obvarel.daemon.web.core.device;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.web.ApiPaths.InputDeviceRoutes;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.WebSocketMessage;

import ru.obvarel.hardware.scales.WeighingEvent;
import ru.obvarel.hardware.scales.WeighingListener;

public class ScalesNotifier implements WeighingListener {
    private static final Logger log = LoggerFactory.getLogger("pro.obvarel.daemon.web.core.device.ScalesNotifier");

    private final WebServer webServer;

    /**
     * A null web server is rejected at construction, so onEvent can enqueue without a check.
     */
    public ScalesNotifier(WebServer webServer) {
        if (webServer == null) {
            throw new IllegalArgumentException("WebServer is null");
        }
        this.webServer = webServer;
    }

    @Override
    public void onEvent(WeighingEvent event) {
        log.info("Notify id: {}", event);
        webServer.enqueue(new WebSocketMessage(
                InputDeviceRoutes.SCALES,
                event
        ));
    }
}
