/*
 * Serves a locker showcase where a customer buys a prepared sale operation. A params request lists
 * the unpaid operations from the reference data, keeping one per distinct cart. A body request
 * starts a card payment for the chosen operation. When the payment module reports success, the
 * listener marks the sale paid in the TransactionLog, stores a payment record, opens the cells
 * linked to the operation, stores which parcel boxes opened, and pushes per-door results over a
 * web socket. Because the paid flag lives in the shared TransactionLog, both listing and buying
 * skip a sold operation.
 */
package pro.obvarel.daemon.web.app.locker.delivery.client;

import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.lang3.RandomStringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.Services;
import pro.obvarel.daemon.module.payment.CashlessOperation;
import pro.obvarel.daemon.module.payment.Order;
import pro.obvarel.daemon.module.payment.PaymentModule;
import pro.obvarel.daemon.module.payment.PaymentModuleException;
import pro.obvarel.daemon.module.payment.PrintResult;
import pro.obvarel.daemon.module.payment.impl.AbstractCashlessOperationListener;
import pro.obvarel.daemon.references.ReferencesStorage;
import pro.obvarel.daemon.web.app.AbstractAppHandler;
import pro.obvarel.daemon.web.app.Locker;
import pro.obvarel.daemon.web.app.Session;
import pro.obvarel.daemon.web.app.SessionHolder;
import pro.obvarel.daemon.web.app.SessionType;
import pro.obvarel.daemon.web.app.locker.LockerHelper;
import pro.obvarel.daemon.web.app.locker.OpenRequest;
import pro.obvarel.daemon.web.app.locker.OpenResult;
import pro.obvarel.daemon.web.app.locker.delivery.AppReferenceExtractor;
import pro.obvarel.daemon.web.app.locker.delivery.OperationFilter;
import pro.obvarel.daemon.webserver.RequestData;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.WebSocketMessage;
import pro.obvarel.daemon.webserver.WebSocketPath;
import pro.obvarel.daemon.webserver.handler.HandlerException;
import pro.obvarel.daemon.webserver.handler.WebResponse;
import pro.obvarel.json.JsonSyntaxException;
import pro.obvarel.model.point.postamat.ClientBoxOpening;
import pro.obvarel.model.point.postamat.delivery.PostamatDeliveryOrderPayment;
import pro.obvarel.model.point.postamat.operation.dto.ParcelOperationDto;
import pro.obvarel.model.point.postamat.operation.dto.PostamatClientSaleOrIssueOperationDto;
import pro.obvarel.model.point.postamat.operation.dto.PostamatClientSaleOrIssueOperationsDto;
import pro.obvarel.model2.sale.SaleBuilder;
import pro.obvarel.model2.sale.cart.CartDto;
import pro.obvarel.model2.sale.payment.PaymentDto;
import pro.obvarel.storage.StorageVisitor;
import ru.torteza.locker2.Job;

public class ShowcaseBuyClientHandler extends AbstractAppHandler {

    /**
     * Web socket path that receives a ClientOpenDoors message after each paid showcase sale,
     * carrying the result for every door the sale tried to open.
     */
    public static final WebSocketPath showcaseLockerPath = new WebSocketPath("/obvarel/local/app/locker/showcase/locker");

    private final Logger logger = LoggerFactory.getLogger(ShowcaseBuyClientHandler.class);
    private final ReferencesStorage references;
    private final Job locker;
    private final LockerHelper lockerAccess;
    private final PaymentModule paymentService;
    private final TransactionLog transactionLog;
    private final StorageVisitor operationStorage;
    private final OperationLookup deliveryService;

    public ShowcaseBuyClientHandler(final SessionHolder sessionHolder, final WebServer webServer, final ReferencesStorage references,
                                    final Job locker, final PaymentModule paymentService,
                                    final TransactionLog transactionLog, final StorageVisitor operationStorage) {
        // Registers the handler under the DELIVERY_CLIENT session type, so its sessions come from
        // the shared SessionHolder for that type.
        super(sessionHolder, webServer, SessionType.DELIVERY_CLIENT);
        this.references = references;
        this.locker = locker;
        this.lockerAccess = new LockerHelper(locker);
        this.paymentService = paymentService;
        this.transactionLog = transactionLog;
        this.operationStorage = operationStorage;
        // The lookup is built from the same references and the same transaction log that this
        // handler uses for its paid checks.
        this.deliveryService = new AppReferenceExtractor(references, new OperationFilter(transactionLog));
    }

    @Override
    public WebResponse<?> handleParams(final RequestData requestData, final Map<String, String> params) throws HandlerException {
        // Only the showcase "get" URL is recognised here; any other URL returns WRONG_PATH instead
        // of throwing.
        switch (requestData.getUrl()) {
            case "/obvarel/local/app/locker/showcase/get":
                return listAvailableOperations();
        }
        return WebResponse.WRONG_PATH;
    }

    @Override
    public WebResponse<?> handle(final RequestData requestData, final String body) throws HandlerException {
        try {
            switch (requestData.getUrl()) {
                case "/obvarel/local/app/locker/showcase/buy":
                    // The body is parsed with gson into ShowcaseBuyRequest; malformed JSON raises
                    // JsonSyntaxException, which is rethrown as HandlerException below.
                    return processBuy(requestData.getSession(), gson.fromJson(body, ShowcaseBuyRequest.class));
            }
            return WebResponse.WRONG_PATH;
        } catch (final JsonSyntaxException ex) {
            throw new HandlerException(ex);
        }
    }

    /**
     * Resolves the operation id against the current references and returns SUCCESS as soon as the
     * payment has been started, before the customer has paid; the rest of the sale runs later in
     * ShowcaseBuyPaymentListener.onPaid. A missing operation list and an already-paid operation
     * both return WRONG_SALE_ID.
     */
    private WebResponse<?> processBuy(final Session session, final ShowcaseBuyRequest request) throws HandlerException {
        logger.info("Try to buy, operation: {}", request.getOperationId());
        final PostamatClientSaleOrIssueOperationsDto operations = this.references.getReferences().getPostamatClientSaleOrIssueOperations();
        if (operations == null) {
            logger.error("References is null");
            return WebResponse.WRONG_SALE_ID;
        }
        final PostamatClientSaleOrIssueOperationDto operation = operations.findOperationById(request.getOperationId());
        logger.info("Found: {}", operation);
        // Reads the "payed" marker file of this operation, so an operation that was sold earlier,
        // even before a restart, cannot be bought again.
        if (this.transactionLog.isSalePaid(operation)) {
            logger.error("Already paid");
            return WebResponse.WRONG_SALE_ID;
        }
        startPayment(session, operation);
        return WebResponse.SUCCESS;
    }

    /**
     * Takes the session lock, creates an access code and hands the operation's cart to the POS
     * payment. The lock is passed to the listener's base class, so on success it is not released
     * here.
     */
    private void startPayment(final Session session, final PostamatClientSaleOrIssueOperationDto operation) throws HandlerException {
        Locker.Lock lock = null;
        try {
            logger.info("Init payment: {}", operation);
            // The lock's owner tag is this class's simple name.
            lock = session.getLocker().acquire(ShowcaseBuyClientHandler.class.getSimpleName());
            // Six characters drawn from letters and digits with SecureRandom; start and end of 0
            // let RandomStringUtils use its full range, filtered to alphanumerics.
            final String accessCode = RandomStringUtils.random(6, 0, 0, true, true, null, new SecureRandom());
            // The order is the operation's cart items with the three extra amounts set to 0. The
            // document number comes from the shared generator.
            this.paymentService.startPosPayment(new CashlessOperation(
                    Services.getDocumentNumberGenerator().nextId(), null,
                    accessCode, new Order(operation.getCart().getItems(), 0L, 0L, 0L),
                    new ShowcaseBuyPaymentListener(session, accessCode, operation, lock),
                    null, null, null, null)
            );
            logger.info("Success!");
        } catch (final PaymentModuleException e) {
            // Releases the lock only when starting the payment fails, so the session is not left
            // locked by a payment that never began.
            lock.release();
            throw new HandlerException(e);
        }
    }

    /**
     * Completes a showcase sale once the card payment succeeds. It keeps the session, the access
     * code and the operation needed to record the sale and open the cells.
     */
    private class ShowcaseBuyPaymentListener extends AbstractCashlessOperationListener {
        private final Session session;
        private final String accessCode;
        private final PostamatClientSaleOrIssueOperationDto operation;

        public ShowcaseBuyPaymentListener(final Session session, final String accessCode, final PostamatClientSaleOrIssueOperationDto operation, final Locker.Lock lock) {
            super(lock);
            this.session = session;
            this.accessCode = accessCode;
            this.operation = operation;
        }

        @Override
        public void onPaid(final PaymentDto paymentDto, final PrintResult printResult) {
            logger.info("On finish");
            // The sale is marked paid first, so the operation leaves the showcase list even if
            // recording the payment or opening the cells fails afterwards.
            transactionLog.setSalePaid(operation);

            logger.info("Add payment operation");
            // Stores the payment under the session and operation id. Fiscalization data is
            // attached only when a print result exists, and the generated access code goes into
            // the sale.
            operationStorage.visit(new PostamatDeliveryOrderPayment(session.getId(), operation.getOperationId(), (new SaleBuilder(1L, session.getId(), paymentDto).withFiscalizations(printResult != null ? printResult.getFiscalizationsDto() : null).withAccessCode(this.accessCode)).build()));

            logger.info("Try to open lock");
            // Each parcel operation becomes an open request for its door and carries the parcel
            // operation as data, so each result can be traced back to its parcel.
            final List<OpenRequest.OpenRequestItem<ParcelOperationDto>> openRequestItems = operation.getParcelOperations().stream()
                    .map(parcelOperation -> new OpenRequest.OpenRequestItem<>(parcelOperation.getDoor(), parcelOperation))
                    .collect(Collectors.toList());

            final OpenResult openResult = lockerAccess
                    .openCells(session.getId(), new OpenRequest<>(openRequestItems));
            logger.info("Result: {}", openResult);

            // Keeps only the parcel box ids of the cells that opened. For example, three parcels
            // of which two doors opened give a set of two box ids.
            final Set openedData = (Set) openResult.getOpenedData().stream()
                    .map(item -> ((ParcelOperationDto) item).getParcelBoxId())
                    .collect(Collectors.toSet());

            logger.info("Add data packet");
            operationStorage.visit(new ClientBoxOpening(session.getId(), operation.getOperationId(), null, openedData));

            // Unlike openedData, these results cover every requested door, with an open flag for
            // each one, so the client also sees the doors that failed.
            final List<ClientOpenDoors.DoorResult> doorResults = new LinkedList<>();
            for (final OpenResult.OpenResultItem<ParcelOperationDto> item : (List<OpenResult.OpenResultItem<ParcelOperationDto>>) openResult.getItems()) {
                doorResults.add(new ClientOpenDoors.DoorResult(item.getData().getDoor(), item.isOpen()));
            }
            webServer.enqueue(new WebSocketMessage(showcaseLockerPath, new ClientOpenDoors(doorResults)));

            logger.info("Success\n\n");
        }
    }

    /**
     * Builds the showcase from the current references. It skips paid operations and returns an
     * empty list when the references or their operation list are missing.
     */
    private WebResponse<?> listAvailableOperations() {
        final PostamatClientSaleOrIssueOperationsDto operations = this.references.getReferences().getPostamatClientSaleOrIssueOperations();
        final List<PostamatClientSaleOrIssueOperationDto> result = new LinkedList<>();

        // only one operation per distinct cart is shown
        final Set<CartDto> cartDtoSet = new TreeSet<>(new CartDtoComparator());
        if (operations != null && operations.getOperations() != null) {
            for (final PostamatClientSaleOrIssueOperationDto operation : operations.getOperations()) {
                if (!this.transactionLog.isSalePaid(operation)) {
                    // The TreeSet's add returns false when CartDtoComparator ranks the cart equal
                    // to one already kept, so the first unpaid operation in list order wins. For
                    // example, A (cart X, paid), B (cart X) and C (cart X) list only B.
                    if (cartDtoSet.add(operation.getCart())) {
                        result.add(operation);
                    }
                } else {
                    logger.warn("Operation {} already payed. Skip", operation.getOperationId());
                }
            }
        }
        return new WebResponse<>(new PostamatClientSaleOrIssueOperationsDto(result));
    }
}
