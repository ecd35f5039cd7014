/*
 * Keeps the latest info and state of each device so that a web-socket client that connects later
 * still receives them. Each add method records the value under a device key and at once enqueues
 * it on the WebServer for any client already connected. When the store is registered as a
 * ConnectionObserver and a client connects, onConnected enqueues the stored UI messages, infos and
 * states again, in that order. All methods are synchronized on the store, so a replay never
 * interleaves with an add.
 */
package pro.obvarel.daemon.webserver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.web.ApiPaths.DeviceRoutes;
import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.ralriro.model.hardware.DeviceState;

/**
 * Store messages and provides them via WebServer
 */
public class PermanentMessageStore implements ConnectionObserver {

    private final Logger logger = LoggerFactory.getLogger(PermanentMessageStore.class.getName());
    private final WebServer webServer;
    /**
     * Insertion-ordered, so a replay sends UI messages in the order they were first stored.
     */
    private final Map<String, WebSocketMessage> uiMessages = new LinkedHashMap<>();
    private final Map<DeviceId, DeviceState> deviceStates = new HashMap<>();
    private final Map<DeviceId, DeviceInfo> deviceInfos = new HashMap<>();

    public PermanentMessageStore(WebServer webServer) {
        this.webServer = webServer;
    }

    public synchronized void addDeviceState(DeviceState deviceState) {
        logger.info("Add permanent: {}", deviceState);
        // Only class and number are taken from the state, so the type part of the key is the fixed
        // "n/a"; infos below use the real device type instead.
        deviceStates.put(new DeviceId(deviceState.getDeviceClass(), "n/a", deviceState.getNumber()), deviceState);
        webServer.enqueue(new WebSocketMessage(DeviceRoutes.STATUS, deviceState));
    }

    public synchronized void addDeviceInfo(DeviceInfo deviceInfo) {
        logger.info("Add permanent: {}", deviceInfo);
        deviceInfos.put(new DeviceId(deviceInfo.getDeviceClass(), deviceInfo.getDeviceType(), deviceInfo.getNumber()), deviceInfo);
        webServer.enqueue(new WebSocketMessage(DeviceRoutes.INFO, deviceInfo));
    }

    @Override
    public synchronized void onConnected() {
        logger.info("Restore UI state");
        // Replayed messages go through the same FIFO queue as new ones, so the client receives
        // them after anything queued before this call.
        uiMessages.values().forEach(webServer::enqueue);
        logger.info("Send device infos");
        deviceInfos.values().forEach(info -> webServer.enqueue(new WebSocketMessage(DeviceRoutes.INFO, info)));
        logger.info("Send device states");
        deviceStates.values().forEach(state -> webServer.enqueue(new WebSocketMessage(DeviceRoutes.STATUS, state)));
    }

    /**
     * Stored values are kept across disconnects so that the next client to connect gets them.
     */
    @Override
    public synchronized void onDisconnected() {
        // do nothing
    }

}
