/*
 * Web handler for rental locker actions under a rent-courier session. It accepts one exact URL,
 * parses the body into a RentAction, and routes it by subject to the client or courier method of
 * RentApi. It turns lock controller failures into an error response.
 */
package pro.obvarel.daemon.web.app.locker.rent;

import java.util.UUID;

import pro.obvarel.daemon.web.app.AbstractAppHandler;
import pro.obvarel.daemon.web.app.SessionHolder;
import pro.obvarel.daemon.web.app.SessionType;
import pro.obvarel.daemon.webserver.RequestData;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.handler.HandlerException;
import pro.obvarel.daemon.webserver.handler.WebResponse;
import pro.obvarel.json.JsonSyntaxException;
import pro.obvarel.storage.StorageVisitor;

import ru.torteza.locker2.Job;
import ru.torteza.locker2.TortezaLockerException;

public class RentCourierHandler extends AbstractAppHandler {
    private final RentApi api;

    public RentCourierHandler(SessionHolder sessionHolder, WebServer webServer, Job lockerJob, StorageVisitor storage) {
        super(sessionHolder, webServer, SessionType.RENT_COURIER);

        this.api = new RentApi(lockerJob, storage);
    }

    @Override
    public WebResponse<?> handle(RequestData requestData, String data) throws HandlerException {
        try {
            switch(requestData.getUrl()) {
                // Only this exact path is served. Any other URL gets WRONG_PATH.
                case "/obvarel/local/app/locker/rent/action":
                    return rentAction(requestData.getSession().getId(), gson.fromJson(data, RentAction.class));
                default:
                    return WebResponse.WRONG_PATH;
            }
        } catch(JsonSyntaxException e) {
            throw new HandlerException(e);
        }
    }

    private WebResponse<?> rentAction(UUID sessonId, RentAction request) {
        try {
            // Any subject other than 0 goes to the courier branch.
            if(request.getSubject() == 0) {
                api.processClientAction(sessonId, request.getType(), request.getOperationId(), request.getDoor());
            } else {
                api.processCourierAction(sessonId, request.getType(), request.getOperationId(), request.getDoor());
            }

            return WebResponse.SUCCESS;
        } catch (TortezaLockerException e) {
            // Controller failures become the inherited ERROR_LOCK_CONTROLLER response. An
            // IllegalStateException from an interrupted wait is not caught here.
            return ERROR_LOCK_CONTROLLER;
        }
    }
}
