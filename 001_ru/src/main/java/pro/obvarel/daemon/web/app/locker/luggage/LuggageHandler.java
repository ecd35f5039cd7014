/*
 * Routes luggage requests by URL to create or extend operations, each parsed from the JSON body
 * and handed to a LuggageApi built on the payment module. Both operations receive a fresh listener
 * that forwards each integer locker result to web-socket clients on the locker route. A request is
 * answered SUCCESS once the API call returns, a payment-start failure maps to a fixed error
 * response, a JSON syntax error becomes a HandlerException, and any other URL gets WRONG_PATH.
 */
package pro.obvarel.daemon.web.app.locker.luggage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.web.app.AbstractAppHandler;
import pro.obvarel.daemon.web.app.Session;
import pro.obvarel.daemon.web.app.SessionHolder;
import pro.obvarel.daemon.web.app.SessionType;
import pro.obvarel.daemon.web.ApiPaths.LuggageRoutes;
import pro.obvarel.daemon.module.payment.PaymentModule;
import pro.obvarel.daemon.webserver.RequestData;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.WebSocketMessage;
import pro.obvarel.daemon.webserver.handler.HandlerException;
import pro.obvarel.daemon.webserver.handler.ResultCallback;
import pro.obvarel.daemon.webserver.handler.WebResponse;
import pro.obvarel.json.JsonSyntaxException;

public class LuggageHandler extends AbstractAppHandler {
    private final Logger log = LoggerFactory.getLogger(LuggageHandler.class);

    /** The answer to every LuggageException: the payment of the operation could not be started. */
    private static final WebResponse<Void> errorResponse = ERROR_PAYMENT_INIT;

    /**
     * Created once in the constructor and shared by every request this handler serves.
     */
    private LuggageApi luggageService;

    public LuggageHandler(SessionHolder sessionHolder, PaymentModule paymentModule, WebServer webServer) {
        super(sessionHolder, webServer, SessionType.LUGGAGE_CLIENT);
        this.luggageService = new LuggageApi(paymentModule);
    }

    @Override
    public WebResponse<?> handle(RequestData requestData, String body) throws HandlerException {
        try {
            if (LuggageRoutes.CREATE.equals(requestData.getUrl())) {
                return lock(requestData.getSession(), gson.fromJson(body, LuggageCreateOperationRequest.class));
            } else if (LuggageRoutes.EXTEND.equals(requestData.getUrl())) {
                return lock(requestData.getSession(), gson.fromJson(body, LuggageExtendOperationRequest
                        .class));
            } else {
                return WebResponse.WRONG_PATH;
            }
        } catch (JsonSyntaxException e) {
            throw new HandlerException(e);
        }
    }

    /**
     * SUCCESS only says processLuggageCreate returned without a LuggageException; the locker
     * outcome is reported separately through the listener's accept.
     */
    private WebResponse<?> lock(Session session, LuggageCreateOperationRequest request) {
        log.info("====================================================================================");
        try {
            luggageService.processLuggageCreate(session, new LuggageCreateOperation(request,
                    new LocalLockerResultListener()));
            return WebResponse.SUCCESS;
        } catch (LuggageException e) {
            return errorResponse;
        }
    }

    private WebResponse<?> lock(Session session, LuggageExtendOperationRequest request) {
        log.info("====================================================================================");
        try {
            luggageService.processLuggageExtend(session, new LuggageExtendOperation(request,
                    new LocalLockerResultListener()));
            return WebResponse.SUCCESS;
        } catch (LuggageException e) {
            return errorResponse;
        }
    }

    /**
     * Inner class so it can reach the handler's log and inherited webServer; accept queues the
     * result as a web-socket message instead of returning it to the HTTP caller.
     */
    private class LocalLockerResultListener implements ResultCallback<Integer> {
        @Override
        public void accept(Integer arg) {
            log.info("Locker result: {}", arg);
            log.info("Add message to web-socket\n");
            webServer.enqueue(new WebSocketMessage(LuggageRoutes.LOCKER, arg));
        }

        @Override
        public String toString() {
            return "LocalLockerResultListener{}";
        }
    }
}
