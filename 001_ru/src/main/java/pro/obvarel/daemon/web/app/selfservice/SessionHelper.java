/*
 * Reads and writes the payment state kept as session attributes under the keys "op" and "keeper".
 */
package pro.obvarel.daemon.web.app.selfservice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.app.AppConfig;
import pro.obvarel.daemon.module.payment.cash.Keeper2;
import pro.obvarel.daemon.web.app.Session;
import pro.obvarel.daemon.webserver.handler.HandlerException;

class SessionHelper {

    private static final Logger log = LoggerFactory.getLogger(SessionHelper.class.getName());

    /**
     * Throws, naming the endpoint that stores the operation, when none is set; storing null clears
     * it.
     */
    public static PaymentOperation getPaymentOperation(Session session) throws HandlerException {
        PaymentOperation operation = session.getAttribute("op", PaymentOperation.class);
        if (operation == null) {
            throw new HandlerException("Use first: " + PaymentHandler.setOperationPath);
        }
        return operation;
    }

    public static void storePaymentOperation(Session session, PaymentOperation operation) {
        session.setAttribute("op", operation);
    }

    /**
     * With accept true, a missing keeper is created in the configured currency and stored, so
     * later calls with false find it; with accept false, a missing keeper is an error. Every
     * successful call logs the keeper's total.
     */
    public static Keeper2 getKeeper(Session session, boolean accept) throws HandlerException {
        Keeper2 keeper = session.getAttribute("keeper", Keeper2.class);
        if (keeper == null) {
            if (accept) {
                keeper = new Keeper2(AppConfig.getCurrency());
                session.setAttribute("keeper", keeper);
            } else {
                throw new HandlerException("Keeper is not exist. Make cash/accept/enable first");
            }
        }
        log.info("Keeper: sum={}, content={}", keeper.getTotal(), keeper);
        return keeper;
    }
}
