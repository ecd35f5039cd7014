/*
 * Handles one web path that reports a faulty locker cell: the JSON body is parsed into
 * ReportBadCellDto and passed to storage.visit, and any other URL gets WRONG_PATH. The gson parser
 * comes from AbstractAppHandler.
 */
package pro.obvarel.daemon.web.app.locker;

import pro.obvarel.daemon.web.app.AbstractAppHandler;
import pro.obvarel.daemon.web.app.SessionHolder;
import pro.obvarel.daemon.web.app.SessionType;
import pro.obvarel.daemon.webserver.RequestData;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.handler.HandlerException;
import pro.obvarel.daemon.webserver.handler.WebResponse;
import pro.obvarel.json.JsonSyntaxException;
import pro.obvarel.model.point.postamat.dto.ReportBadCellDto;
import pro.obvarel.storage.StorageVisitor;

public class CellProblemHandler extends AbstractAppHandler {

    private final StorageVisitor storage;

    public CellProblemHandler(SessionHolder sessionHolder, WebServer webServer, StorageVisitor storage) {
        // Session types handed to the base handler: delivery client, courier, anonymous, and
        // luggage client.
        super(sessionHolder, webServer, SessionType.DELIVERY_CLIENT, SessionType.DELIVERY_COURIER, SessionType.DELIVERY_ANONYMOUS, SessionType.LUGGAGE_CLIENT);
        this.storage = storage;
    }

    @Override
    public WebResponse<?> handle(RequestData data, String json) throws HandlerException {
        try {
            switch (data.getUrl()) {
                case "/obvarel/local/app/locker/cell/problem":
                    storage.visit(gson.fromJson(json, ReportBadCellDto.class));
                    return WebResponse.SUCCESS;
                default:
                    return WebResponse.WRONG_PATH;
            }
        } catch (JsonSyntaxException e) {
            throw new HandlerException(e);
        }
    }
}
