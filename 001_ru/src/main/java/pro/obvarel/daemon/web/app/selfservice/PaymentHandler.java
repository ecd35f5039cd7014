/*
 * Lets a self-checkout client store the payment operation it is about to pay, roll back such an
 * operation, and ask which payment devices are usable. setOperationPath puts the posted
 * PaymentOperation into the session, where CashlessPaymentHandler later reads it to start a
 * payment. rollbackOperationPath undoes the loyalty and external payment parts through
 * RollbackUtils, and methodsPath reports the pos terminal and cash device obtained from Services.
 */
package pro.obvarel.daemon.web.app.selfservice;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.Services;
import pro.obvarel.daemon.web.app.AbstractAppHandler;
import pro.obvarel.daemon.web.app.Session;
import pro.obvarel.daemon.web.app.SessionHolder;
import pro.obvarel.daemon.web.app.SessionType;
import pro.obvarel.daemon.webserver.RequestData;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.WebSocketPath;
import pro.obvarel.daemon.webserver.handler.ContextRoot;
import pro.obvarel.daemon.webserver.handler.HandlerException;
import pro.obvarel.daemon.webserver.handler.WebResponse;
import pro.obvarel.json.JsonSyntaxException;

import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.hdw.dev.cpd.CashInDevice;
import ru.torteza.pos.PosDevice;

public class PaymentHandler extends AbstractAppHandler {

    public static final ContextRoot basePath = new ContextRoot("/obvarel/local/app/payment");
    public static final String setOperationPath = basePath.getPath() + "/operation/set";
    public static final String rollbackOperationPath = basePath.getPath() + "/operation/rollback";
    public static final String methodsPath = basePath.getPath() + "/methods";
    public static final WebSocketPath receiptResultPath = new WebSocketPath(basePath, "/receipt/result");

    private final Logger log = LoggerFactory.getLogger(getClass().getName());

    public PaymentHandler(SessionHolder sessionHolder, WebServer web) {
        super(sessionHolder, web, SessionType.SELF_CHECKOUT);
    }

    /**
     * Only the payment methods query is served from parameters; the params map itself is not read.
     */
    @Override
    public WebResponse handleParams(RequestData request, Map<String, String> params) throws HandlerException {
        if (methodsPath.equals(request.getUrl())) {
            return getPaymentMethods();
        }
        return WebResponse.WRONG_PATH;
    }

    /**
     * Both body endpoints parse a PaymentOperation; a JSON syntax error becomes HandlerException,
     * and any other URL gets WRONG_PATH.
     */
    @Override
    public WebResponse handle(RequestData request, String body) throws HandlerException {
        try {
            if (setOperationPath.equals(request.getUrl())) {
                return setCart(request.getSession(), gson.fromJson(body, PaymentOperation.class));
            } else if (rollbackOperationPath.equals(request.getUrl())) {
                return rollbackOperation(request.getSession(), gson.fromJson(body, PaymentOperation.class));
            }
            return WebResponse.WRONG_PATH;
        } catch (JsonSyntaxException e) {
            throw new HandlerException(e);
        }
    }

    /**
     * Rolls back the operation sent in the body, not the one stored in the session, and leaves the
     * stored one in place.
     */
    private WebResponse rollbackOperation(Session session, PaymentOperation operation) {
        RollbackUtils.rollback(operation);
        return WebResponse.SUCCESS;
    }

    /**
     * Replaces any operation already stored for this session; the whole operation is written to
     * the log.
     */
    private WebResponse setCart(Session session, PaymentOperation operation) {
        log.info("Set cart: {}", operation);
        SessionHelper.storePaymentOperation(session, operation);
        return WebResponse.SUCCESS;
    }

    /**
     * Each device is reported only if Services returns it and its state is set and not
     * STATE_MISSING; otherwise its entry stays null, so a client sees null for an absent device
     * rather than a not-ok one.
     */
    private WebResponse getPaymentMethods() {
        PosDevice pos = Services.getPos();
        CashInDevice cpd = Services.getCpd();

        PaymentMethods.PosTerminal posTerminal = null;
        PaymentMethods.CashPayment cashPayment = null;

        if (pos != null && pos.getState() != null && pos.getState().getState() != DeviceState.STATE_MISSING) {
            // The two flags after the literal true report whether the terminal has a bio marker
            // and a bio listener set.
            posTerminal = new PaymentMethods.PosTerminal(
                    pos.getDeviceId().getType(),
                    pos.getModelCode(),
                    pos.getCloseDayTime(),
                    true,
                    pos.getSberBioMarker() != null,
                    pos.getSberBioListener() != null,
                    pos.isOk(),
                    pos.supportsContact()
            );
        }
        if (cpd != null && cpd.getState() != null && cpd.getState().getState() != DeviceState.STATE_MISSING) {
            cashPayment = new PaymentMethods.CashPayment(
                    true,
                    cpd.isOk()
            );
        }

        return new WebResponse<PaymentMethods>(new PaymentMethods(
                posTerminal,
                cashPayment
        ));
    }
}
