/*
 * Drives a cash-in payment for a self-checkout session through five URL endpoints under one base
 * path. The expected order is begin (the session's keeper must be empty), enable (the cash module
 * starts accepting with the order's payment sum), disable (stops the device and returns totals),
 * then finish or cancel, both refused while the module is still enabled. Finish turns the accepted
 * cash into a stored sale, rebuilding the order when more was paid than due, while cancel records
 * the whole amount as a cancelled payment; both queue a receipt job when a printer exists and
 * return a result with printer status.
 */
package pro.obvarel.daemon.web.app.selfservice;

import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.RandomStringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.Services;
import pro.obvarel.daemon.app.AppConfig;
import pro.obvarel.daemon.app.StaticUrlBuilder;
import pro.obvarel.daemon.module.payment.DefaultKkmJob2;
import pro.obvarel.daemon.module.payment.PrintData;
import pro.obvarel.daemon.module.payment.WebPaymentResult;
import pro.obvarel.daemon.module.payment.cash.CashException;
import pro.obvarel.daemon.module.payment.cash.CashPaymentModule;
import pro.obvarel.daemon.module.payment.cash.CashTotals;
import pro.obvarel.daemon.module.payment.cash.Keeper2;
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
import pro.obvarel.model.sale.CancelPaymentDto;
import pro.obvarel.model2.cash.CashBoxItemDto;
import pro.obvarel.model2.sale.MachineId;
import pro.obvarel.model2.sale.SaleBuilder;
import pro.obvarel.model2.sale.cart.CartDto;
import pro.obvarel.model2.sale.payment.PaymentBuilder;
import pro.obvarel.model2.sale.payment.PaymentDto;
import pro.obvarel.model2.sale.payment.cash.CashIncomeDto;
import pro.obvarel.model2.sale.payment.cash.CashbackCardDto;
import pro.obvarel.storage.StorageVisitor;
import pro.obvarel.model2.sale.order.ExtOrderIdDto;

import ru.ralriro.currency.Sum;
import ru.ralriro.model.hardware.BoxId;
import ru.torteza.daemon.diagnostics.ErrorTracker;
import ru.torteza.hardware.currency.set.DenominationSet;
import ru.torteza.hdw.dev.printer.PrinterEventHandler;

public class CashPaymentHandler extends AbstractAppHandler {
    /**
     * Every HTTP path below is built by appending to this root, and the update web-socket path is
     * scoped to it as well.
     */
    public static final ContextRoot basePath = new ContextRoot("/obvarel/local/app/payment/cash");
    public static final String acceptBeginPath = basePath.getPath() + "/accept/begin";
    public static final String acceptEnablePath = basePath.getPath() + "/accept/enable";
    public static final String acceptDisablePath = basePath.getPath() + "/accept/disable";
    public static final String acceptFinishPath = basePath.getPath() + "/accept/finish";
    public static final String acceptCancelPath = basePath.getPath() + "/accept/cancel";
    public static final WebSocketPath acceptUpdatePath = new WebSocketPath(basePath, "/accept/update");
    private final Logger log = LoggerFactory.getLogger(CashPaymentHandler.class);
    private final CashPaymentModule cashModule;
    private final StorageVisitor storage;
    /**
     * Shared source for the access code in finishCashIn and the cashback card number in
     * toPaymentDto.
     */
    private final Random random = new SecureRandom();

    public CashPaymentHandler(SessionHolder sessionHolder, WebServer webServer, CashPaymentModule cashModule,
                              StorageVisitor storage) {
        super(sessionHolder, webServer, SessionType.SELF_CHECKOUT);

        // Both dependencies are checked at construction, so a missing one fails here rather than
        // on the first request.
        if (cashModule == null) {
            throw new IllegalArgumentException("CashPaymentModule is null");
        }

        if (storage == null) {
            throw new IllegalArgumentException("OfflinePacketStorage is null");
        }

        this.cashModule = cashModule;
        this.storage = storage;
    }

    @Override
    public WebResponse handle(RequestData requestData, String body) throws HandlerException {
        if (acceptBeginPath.equals(requestData.getUrl())) {
            return beginCashIn(requestData.getSession());
        } else if (acceptEnablePath.equals(requestData.getUrl())) {
            return enableCashIn(requestData.getSession());
        } else if (acceptDisablePath.equals(requestData.getUrl())) {
            return disableCashIn();
        } else if (acceptFinishPath.equals(requestData.getUrl())) {
            return finishCashIn(requestData.getSession());
        } else if (acceptCancelPath.equals(requestData.getUrl())) {
            return cancelCashIn(requestData.getSession());
        } else {
            return WebResponse.WRONG_PATH;
        }
    }

    private WebResponse beginCashIn(Session session) throws HandlerException {
        // A non-empty keeper at begin is logged to the error tracker and refused, so a new cash-in
        // starts only from an empty keeper.
        if (!SessionHelper.getKeeper(session, true).isEmpty()) {
            ErrorTracker.logError("Begin cash-in session with not empty keeper [cash]");
            throw new HandlerException("Broken cash-in process");
        }

        return WebResponse.SUCCESS;
    }

    private WebResponse enableCashIn(Session session) throws HandlerException {
        log.info("Enable cash-in");

        try {
            PaymentOperation paymentOperation = SessionHelper.getPaymentOperation(session);
            // The device is enabled for this session's keeper with the order's full payment sum; a
            // CashException is logged and rethrown as HandlerException.
            cashModule.enable(session.getId(), SessionHelper.getKeeper(session, false),
                    paymentOperation.getOrder().getPaymentSum());

            log.info("Success\n");
            return WebResponse.SUCCESS;
        } catch (CashException e) {
            log.error("Error", e);
            throw new HandlerException(e);
        }
    }

    private WebResponse disableCashIn() throws HandlerException {
        log.info("Disable cash-in");

        try {
            // The totals returned by the module become the response body.
            CashTotals totals = cashModule.disable();

            log.info("Success, totals: {}\n", totals);
            return new WebResponse<>(totals);
        } catch (CashException e) {
            throw new HandlerException(e);
        }
    }

    private WebResponse finishCashIn(Session session) throws HandlerException {
        log.info("Finish cash-in session");

        // Refused while the module still accepts cash, so the keeper total read below is not taken
        // from an enabled device.
        if (!cashModule.isDisabled()) {
            ErrorTracker.logError("Finish on enabled cash-in device [cash]");
            throw new HandlerException("Disable cash in first");
        }

        Keeper2 keeper = SessionHelper.getKeeper(session, false);

        PaymentOperation paymentOperation = SessionHelper.getPaymentOperation(session);
        log.info("Operation sum: {}", paymentOperation.getOrder().getPaymentSum());

        // Underpayment is an error, an exact amount keeps the order as is, and overpayment
        // rebuilds the order so the surplus becomes a deposit line. Example: sum 450 and keeper
        // 500 leave a surplus of 50, which toPaymentDto also issues as cashback.
        if (paymentOperation.getOrder().getPaymentSum() > keeper.getTotal().getValue()) {
            ErrorTracker.logError("Sum is not enough to pay [cash]");
            throw new HandlerException("Sum is not enough to pay [cash]");
        }

        if (paymentOperation.getOrder().getPaymentSum() < keeper.getTotal().getValue()) {
            paymentOperation = OperationRebuilder.rebuild(paymentOperation, keeper, false);
            log.info("Rebuilded operation: {}", paymentOperation);
        }

        // Operation number, access code and machine id are created before the receipt and the sale
        // so both carry the same values.
        long operationNumber = Services.getDocumentNumberGenerator().nextId();
        log.info("Operation Id: {}", operationNumber);

        // Six characters, letters or digits only, drawn from the shared SecureRandom.
        String accessCode = RandomStringUtils.random(6, 0, 0, true, true, null, random);
        log.info("Access code: {}", accessCode);

        MachineId machineId = Services.getMachineIdGenerator().nextId();

        PaymentDto paymentDto = toPaymentDto(keeper, paymentOperation, false);

        if (Services.getPrinter() != null) {
            log.info("Add printer job");
            Services.getPrinter().addJob(new DefaultKkmJob2(webServer, new PrintData(operationNumber,
                    machineId, paymentOperation, paymentDto)));
            log.info("Done!");
        }

        // Clears the session's stored operation by storing null, after the printer job has taken
        // the rebuilt operation.
        SessionHelper.storePaymentOperation(session, null);

        ExtOrderIdDto extOrderId = paymentOperation.getExtOrderId();

        // The cart comes from the possibly rebuilt order items, so an overpayment's deposit line
        // is part of the stored sale.
        SaleBuilder saleBuilder = new SaleBuilder(operationNumber, session.getId(),
                new CartDto(paymentOperation.getOrder().getItems()), paymentDto)
                .withAccessCode(accessCode)
                .withAttributes(paymentOperation.getAttributes())
                .withLoyalty(paymentOperation.getLoyaltyOperation())
                .withMenuItemId(paymentOperation.getMenuItemId())
                .withMachineId(machineId);

        // External order number and id are attached only when the operation carries an external
        // order.
        if (extOrderId != null) {
            saleBuilder.withExtOrderNumber(extOrderId.getNumber());
            saleBuilder.withExtOrderId(extOrderId.getId());
        }

        storage.visit(saleBuilder.build());

        log.info("Done!\n\n");

        return createResult(operationNumber, accessCode);
    }

    private WebResponse cancelCashIn(Session session) throws HandlerException {
        log.info("Cancel cash-in session");

        if (!cashModule.isDisabled()) {
            ErrorTracker.logError("Finish on enabled cash-in device [cash]");
            throw new HandlerException("Disable cash in first");
        }

        Keeper2 keeper = SessionHelper.getKeeper(session, false);
        // An empty keeper has nothing to return, so cancel is refused; unlike finish, no
        // comparison with the order sum is made.
        if (keeper.isEmpty()) {
            throw new HandlerException("Keeper is empty. Nothing to cancel");
        }

        PaymentOperation paymentOperation = SessionHelper.getPaymentOperation(session);

        // With cancel true the rebuilt order holds a single deposit line for the whole keeper
        // total, e.g. 500 accepted becomes one line of 500.
        paymentOperation = OperationRebuilder.rebuild(paymentOperation, keeper, true);
        log.info("Rebuilded operation: {}", paymentOperation);

        PaymentDto paymentDto = toPaymentDto(keeper, paymentOperation, true);

        if (Services.getPrinter() != null) {
            log.info("Add printer job");
            // A cancel receipt carries operation number 0 and no machine id.
            Services.getPrinter().addJob(new DefaultKkmJob2(webServer, new PrintData(0, null,
                    paymentOperation, paymentDto)));
            log.info("Done!");
        }

        log.info("Add cancel payment to queue");
        storage.visit(new CancelPaymentDto(paymentDto));
        log.info("Done!\n\n");

        log.info("");

        // Reports operation 0 with no access code; createResult still computes printer status and
        // passes both values to buildUrl when a URL builder exists.
        return createResult(0, null);
    }

    private PaymentDto toPaymentDto(Keeper2 keeper, PaymentOperation paymentOperation, boolean cancel) {
        // One item per cash box, each with the denomination counts the keeper accepted there.
        List<CashBoxItemDto> items = new LinkedList<>();
        for (Map.Entry<BoxId, DenominationSet> entry : keeper.getAccepted().entrySet()) {
            items.add(new CashBoxItemDto(entry.getKey(), entry.getValue().getCounts()));
        }

        CashbackCardDto cashbackCardDto = null;
        // Cashback is the whole total on cancel, otherwise the surplus: total 500 and payment sum
        // 450 give 50, cancel gives 500; zero or less means no cashback card.
        long cashbackSum = (cancel) ? keeper.getTotal().getValue() : keeper.getTotal().getValue() - paymentOperation
                .getOrder().getPaymentSum();

        if (cashbackSum > 0) {
            // The card number is a random int's absolute value padded with zeros to ten digits,
            // and the amount uses the configured currency.
            cashbackCardDto = new CashbackCardDto(String.format("%010d", Math.abs(random.nextInt())),
                    new Sum(cashbackSum, AppConfig.getCurrency()));

            log.info("Add cashback: {}", cashbackCardDto);
        }

        // Income records the full accepted total, not the payment sum, with the per-box items and
        // the optional cashback.
        CashIncomeDto incomeDto = new CashIncomeDto(keeper.getTotal().getValue(), items, cashbackCardDto);
        log.info("Cash income: {}", incomeDto);

        // Pre- and post-payment sums are copied from the order unchanged.
        return (new PaymentBuilder(incomeDto))
                .setPrePaymentSum(paymentOperation.getOrder().getPrePaymentSum())
                .setPostPaymentSum(paymentOperation.getOrder().getPostPaymentSum())
                .build();
    }

    private WebResponse createResult(long operationId, String accessCode) {
        PrinterEventHandler printer = Services.getPrinter();

        // 0 - no printer, 1 - printer ready, 2 - printer not ready
        int status = 0;

        if (printer != null) {
            // Flag 256 set in the printer state or a printer that reports not OK both give status
            // 2.
            if (printer.getState().hasFlag(256) || !printer.isOk()) {
                status = 2;
            } else {
                status = 1;
            }
        }

        StaticUrlBuilder staticUrlBuilder = Services.getStaticUrlBuilder();
        // The URL is null when Services.getStaticUrlBuilder() returns null.
        return new WebResponse<>(new WebPaymentResult(new WebPaymentResult.Data(operationId, accessCode,
                (staticUrlBuilder != null) ? staticUrlBuilder.buildUrl(operationId, accessCode) : null, status)));
    }
}
