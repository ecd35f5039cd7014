/*
 * Starts cashless payments for a self-checkout session over HTTP and records the resulting sale.
 * handle routes five exact URLs to a pos, sbp, bio or void start, or to an sbp cancel. Each start
 * acquires the session's locker under its own name, turns the session's stored PaymentOperation
 * into a CashlessOperation through buildPayment, and hands it to the PaymentModule. The lock then
 * travels inside the PaymentResultCallback built for that operation, and is released here only
 * when starting fails. When the module reports payment through onPaid, the callback clears the
 * session's stored operation and passes a sale built from it to the StorageVisitor.
 */
package pro.obvarel.daemon.web.app.selfservice;

import java.security.SecureRandom;

import org.apache.commons.lang3.RandomStringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.Services;
import pro.obvarel.daemon.module.payment.CashlessOperation;
import pro.obvarel.daemon.module.payment.PaymentModule;
import pro.obvarel.daemon.module.payment.PaymentModuleException;
import pro.obvarel.daemon.module.payment.PrintResult;
import pro.obvarel.daemon.module.payment.impl.AbstractCashlessOperationListener;
import pro.obvarel.daemon.web.app.AbstractAppHandler;
import pro.obvarel.daemon.web.app.Locker;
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
import pro.obvarel.model2.sale.MachineId;
import pro.obvarel.model2.sale.SaleBuilder;
import pro.obvarel.model2.sale.cart.CartDto;
import pro.obvarel.model2.sale.payment.PaymentDto;
import pro.obvarel.storage.StorageVisitor;
import pro.obvarel.model2.sale.order.ExtOrderIdDto;

public class CashlessPaymentHandler extends AbstractAppHandler {

    /**
     * Prefix of every endpoint constant below; the String ones are compared with the request URL
     * in handle, while the WebSocketPath ones are not referenced by handle.
     */
    public final static ContextRoot basePath = new ContextRoot("/obvarel/local/app/payment/cashless");

    public final static String posInitPath = basePath.getPath() + "/pos/init";
    public final static WebSocketPath posEventPath = new WebSocketPath(basePath, "/pos/event");
    public final static WebSocketPath posPinPath = new WebSocketPath(basePath, "/pos/pin");
    public final static WebSocketPath posResultPath = new WebSocketPath(basePath, "/pos/result");

    public final static String sbpInitPath = basePath.getPath() + "/sbp/init";
    public final static String sbpCancelPath = basePath.getPath() + "/sbp/cancel";

    public final static WebSocketPath sbpQrSuccessPath = new WebSocketPath(basePath, "/sbp/qr/success");
    public final static WebSocketPath sbpQrErrorPath = new WebSocketPath(basePath, "/sbp/qr/error");

    public final static WebSocketPath sbpPaySuccessPath = new WebSocketPath(basePath, "/sbp/pay/success");
    public final static WebSocketPath sbpPayErrorPath = new WebSocketPath(basePath, "/sbp/pay/error");

    public static final String voidInitPath = basePath.getPath() + "/void/init";
    public static final WebSocketPath voidResultPath = new WebSocketPath(basePath, "/void/result");

    public static final String bioInitPath = basePath.getPath() + "/bio/init";

    /**
     * One SecureRandom shared by all handler instances for the access codes made in buildPayment.
     */
    private static final SecureRandom ACCESS_CODE_RANDOM = new SecureRandom();

    private final Logger log = LoggerFactory.getLogger(getClass().getName());

    private final PaymentModule paymentService;
    private final StorageVisitor saleStorage;


    public CashlessPaymentHandler(SessionHolder sessionHolder, WebServer webServer, PaymentModule posService, StorageVisitor storage) {
        super(sessionHolder, webServer, SessionType.SELF_CHECKOUT);
        paymentService = posService;
        saleStorage = storage;
    }

    /**
     * Dispatch is by exact string equality with the five String paths, so any other URL gets
     * WRONG_PATH; a malformed JSON body for the sbp or bio start surfaces as HandlerException
     * instead of a response.
     */
    @Override
    public WebResponse<Void> handle(RequestData request, String body) throws HandlerException {
        try {
            if (posInitPath.equals(request.getUrl())) {
                return initPosPayment(request.getSession());
            } else if (sbpInitPath.equals(request.getUrl())) {
                return initSbpPayment(request.getSession(), gson.fromJson(body, ProfileIdRequest.class));
            } else if (sbpCancelPath.equals(request.getUrl())) {
                return cancelPayment();
            } else if(bioInitPath.equals(request.getUrl())) {
                return initSberBioPayment(request.getSession(), gson.fromJson(body, SelfieHashRequest.class));
            } else if(voidInitPath.equals(request.getUrl())) {
                return initVoidPayment(request.getSession());
            }

            return WebResponse.WRONG_PATH;
        } catch (JsonSyntaxException e) {
            throw new HandlerException(e);
        }
    }

    /**
     * Same pattern as the other starts, with its own lock name: on success the lock is left held,
     * since buildPayment handed it to the result callback.
     */
    private WebResponse<Void> initVoidPayment(Session session) throws HandlerException {
        log.info("Init void payment");
        Locker.Lock lock = session.getLocker().acquire("SaleVoidPaymentHandler");
        try {
            paymentService.startVoidPayment(buildPayment(session, lock));
            return WebResponse.SUCCESS;
        } catch (PaymentModuleException e) {
            log.error("Error on init payment", e);
            lock.release();
            return ERROR_PAYMENT_INIT;
        } catch (HandlerException | RuntimeException e) {
            lock.release();
            throw e;
        }
    }

    /**
     * The profileId from the body goes to the module alongside the operation; an absent one
     * arrives as 0.
     */
    private WebResponse<Void> initSbpPayment(Session session, ProfileIdRequest request) throws HandlerException {
        log.info("Init sbp payment");
        Locker.Lock lock = session.getLocker().acquire("SaleSbpHandler");
        try {
            paymentService.startSbpPayment(buildPayment(session, lock), request.getProfileId());
            return WebResponse.SUCCESS;
        } catch (PaymentModuleException e) {
            log.error("Error on init payment", e);
            lock.release();
            return ERROR_PAYMENT_INIT;
        } catch (HandlerException | RuntimeException e) {
            lock.release();
            throw e;
        }
    }

    /**
     * Stops the sbp flow without taking the session lock or reading the session, so it works even
     * when no operation is stored.
     */
    private WebResponse<Void> cancelPayment() {
        paymentService.stopSbpPayment();
        // short pause after stopping the payment
        try { Thread.sleep(50); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        return WebResponse.SUCCESS;
    }

    private WebResponse<Void> initPosPayment(Session session) throws HandlerException {
        log.info("Init pos payment");
        Locker.Lock lock = session.getLocker().acquire("SalePosHandler");
        try {
            paymentService.startPosPayment(buildPayment(session, lock));
            return WebResponse.SUCCESS;
        } catch (PaymentModuleException e) {
            log.error("Error on init payment", e);
            lock.release();
            return ERROR_PAYMENT_INIT;
        } catch (HandlerException | RuntimeException e) {
            lock.release();
            throw e;
        }
    }

    private WebResponse<Void> initSberBioPayment(Session session, SelfieHashRequest body)
            throws HandlerException {
        log.info("Init sber bio payment");
        Locker.Lock lock = session.getLocker().acquire("SaleSberBioHandler");
        try {
            paymentService.startSberBioPayment(body, buildPayment(session, lock));
            return WebResponse.SUCCESS;
        } catch (PaymentModuleException e) {
            log.error("Error on init payment", e);
            lock.release();
            // Unlike the other starts, the error response here carries the PaymentModuleException
            // via withException.
            return ERROR_PAYMENT_INIT.withException(e);
        } catch (HandlerException | RuntimeException e) {
            lock.release();
            throw e;
        }
    }

    /**
     * Gathers the ids and access code for one payment and binds them, with the session and lock,
     * into both the operation and its callback, so the stored sale later repeats the same values.
     */
    private CashlessOperation buildPayment(Session session, Locker.Lock lock) throws HandlerException {
        // Fetching the operation comes first: if none was stored, HandlerException is thrown
        // before a document number or machine id is consumed.
        PaymentOperation operation = SessionHelper.getPaymentOperation(session);

        long operationId = Services.getDocumentNumberGenerator().nextId();
        log.info("Operation Id: {}", operationId);
        // Six characters, each an ASCII letter or digit, drawn from the shared SecureRandom; only
        // the fact of generation is logged, never the code.
        String accessCode = RandomStringUtils.random(6, 0, 0, true, true, null, ACCESS_CODE_RANDOM);
        log.info("Access code generated");
        MachineId machineId = Services.getMachineIdGenerator().nextId();

        return new CashlessOperation(
                operationId,
                machineId,
                accessCode,
                operation.getOrder(),
                new PaymentResultCallback(operationId, machineId, accessCode, session, operation, lock),
                operation.getReceipt(),
                operation.getPrintObjects(),
                operation.getLoyaltyOperation(),
                operation.getExtPaymentOperations()
        );
    }

    /**
     * Receives the module's outcome for one operation; the lock goes to the base listener, and the
     * other fields are kept to build the sale in onPaid.
     */
    private class PaymentResultCallback extends AbstractCashlessOperationListener {

        private final long paymentId;
        private final MachineId machineId;
        private final String accessCode;
        private final Session session;
        private final PaymentOperation operation;

        public PaymentResultCallback(long paymentId, MachineId machineId, String accessCode, Session session,
                                     PaymentOperation operation, Locker.Lock lock) {
            super(lock);
            this.paymentId = paymentId;
            this.machineId = machineId;
            this.accessCode = accessCode;
            this.session = session;
            this.operation = operation;
        }

        @Override
        public void onPaid(PaymentDto payment, PrintResult printResult) {
            logger.info("Print result: {}", printResult);
            // Clearing the stored operation makes a later start for this session fail until a new
            // operation is set, and leaves Rollbacker nothing to roll back on session close, so a
            // paid loyalty write-off stays in place.
            SessionHelper.storePaymentOperation(session, null);

            ExtOrderIdDto extOrderId = operation.getExtOrderId();
            operation.getReceipt();

            // The cart is rebuilt from the order's items, and the payment decides
            // skip-fiscalization from the order's item sum.
            SaleBuilder saleBuilder = new SaleBuilder(paymentId, session.getId(), new CartDto(operation.getOrder().getItems()), payment)
                    .withAttributes(operation.getAttributes())
                    .withLoyalty(operation.getLoyaltyOperation())
                    .withSkipFiscalization(payment.isSkipFiscalization(operation.getOrder().getItemsSum()))
                    .withAccessCode(accessCode)
                    .withMenuItemId(operation.getMenuItemId())
                    .withMachineId(machineId);
            // External order number and id are optional and copied only when present.
            if (extOrderId != null) {
                saleBuilder.withExtOrderNumber(extOrderId.getNumber());
                saleBuilder.withExtOrderId(extOrderId.getId());
            }
            // A null print result leaves the sale without fiscalizations.
            if (printResult != null) {
                saleBuilder.withFiscalizations(printResult.getFiscalizationsDto());
            }
            // The finished sale is handed to the storage visitor given to the constructor.
            saleStorage.visit(saleBuilder.build());
        }
    }
}
