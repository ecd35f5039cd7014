/*
 * Receives inventory tracking records posted as JSON on one path and passes each one to the
 * offline StorageVisitor. The body is parsed into an InventoryTracking and handed to visit(), and
 * SUCCESS is returned only after visit() returns. Other URLs answer HANDLER_MISSING. Any failure
 * while parsing or storing is wrapped in a HandlerException.
 */
package pro.obvarel.daemon.web.core.other;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.web.AbstractWebHandler;
import pro.obvarel.daemon.webserver.RequestData;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.handler.HandlerException;
import pro.obvarel.daemon.webserver.handler.WebResponse;
import pro.obvarel.model.point.postamat.inventory.tracking.InventoryTracking;
import pro.obvarel.storage.StorageVisitor;

public class TrackingHandler extends AbstractWebHandler {
    private final static Logger log = LoggerFactory.getLogger("pro.obvarel.daemon.web.core.oth.TrackingHandler");

    private final StorageVisitor offlineStorage;

    public TrackingHandler(WebServer wss, StorageVisitor storage) {
        super(wss);

        // The storage is required at construction, so a missing dependency fails when the handler
        // is built rather than on the first request.
        if (storage == null) {
            throw new IllegalArgumentException("OfflinePacketStorage is null");
        }

        this.offlineStorage = storage;
    }

    @Override
    public WebResponse handle(RequestData input, String body) throws HandlerException {
        try {
            log.info("{}", "------------------------------------------------------------------------------------");

            if ("/obvarel/local/locker/tracking/track".equals(input.getUrl())) {
                log.info("Try to get tracking dto");

                InventoryTracking param = gson.fromJson(body, InventoryTracking.class);

                log.info("Result: {}", param);

                offlineStorage.visit(param);

                log.info("Added\n");

                return WebResponse.SUCCESS;
            }
        } catch (Throwable e) {
            throw new HandlerException(e);
        }

        return WebResponse.HANDLER_MISSING;
    }

    @Override
    public String getName() {
        return null;
    }
}
