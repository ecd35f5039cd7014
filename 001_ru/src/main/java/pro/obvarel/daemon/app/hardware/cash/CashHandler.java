/*
 * Serves the collect request: the JSON body is parsed into a CollectionRequest, and its box and
 * user ids are handed to the collection processor, which does the actual work.
 */
package pro.obvarel.daemon.app.hardware.cash;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.app.hardware.cash.collection.CollectionProcessor;
import pro.obvarel.daemon.web.AbstractWebHandler;
import pro.obvarel.daemon.webserver.RequestData;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.handler.HandlerException;
import pro.obvarel.daemon.webserver.handler.WebResponse;
import pro.obvarel.json.JsonSyntaxException;

/**
 * Клиентские запросы
 */
public class CashHandler extends AbstractWebHandler {

    private static final Logger logger = LoggerFactory.getLogger(CashHandler.class.getCanonicalName());

    private final CollectionProcessor processor;

    public CashHandler(WebServer webServer, CollectionProcessor processor) {
        super(webServer);
        this.processor = processor;
    }

    @Override
    public WebResponse handle(RequestData requestData, String body) throws HandlerException {
        try {
            if ("/obvarel/local/system/device/cash/collect".equals(requestData.getUrl())) {
                // Uses the inherited gson. A malformed body raises JsonSyntaxException, which is
                // wrapped below as HandlerException, while exceptions thrown by process itself are
                // not caught here and propagate unchanged.
                CollectionRequest request = gson.fromJson(body, CollectionRequest.class);
                logger.info("Process collection: {}", request);
                processor.process(request.getBoxId(), request.getUserId());
                logger.info("Success");
                return WebResponse.SUCCESS;
            }
        } catch (JsonSyntaxException ex) {
            throw new HandlerException(ex);
        }
        // Any URL other than the collect path ends here.
        return WebResponse.WRONG_PATH;
    }
}
