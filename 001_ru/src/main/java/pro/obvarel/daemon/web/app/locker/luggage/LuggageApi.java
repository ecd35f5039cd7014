/*
 * Runs the paid luggage storage flows of a locker: creating a rental, and extending or finishing
 * one. Create always takes a card payment first. After payment it opens the door, makes a pin
 * code, stores a PaidStorageOperation, reports the door result and queues a ticket when a printer
 * exists. Extend pays only when the request carries an invoice; otherwise it goes straight to
 * completeExtend on the app runner. Door results are reported as 0 for opened and 1 for not
 * opened.
 */
package pro.obvarel.daemon.web.app.locker.luggage;

import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
import pro.obvarel.daemon.web.app.Locker;
import pro.obvarel.daemon.web.app.Session;
import pro.obvarel.daemon.web.app.locker.LockerHelper;
import pro.obvarel.model.point.postamat.locker.PostamatDoor;
import pro.obvarel.model.point.postamat.luggage.storage.PaidStorageExtension;
import pro.obvarel.model.point.postamat.luggage.storage.PaidStorageOperation;
import pro.obvarel.model.point.postamat.luggage.storage.PaidStorageOperationAction;
import pro.obvarel.model.point.postamat.luggage.storage.PaidStoragePaymentInfo;
import pro.obvarel.model2.sale.cart.CartDto;
import pro.obvarel.model2.sale.cart.CartItemDto;
import pro.obvarel.model2.sale.payment.PaymentDto;

class LuggageApi {
    private final Logger logger = LoggerFactory.getLogger(LuggageApi.class);
    /**
     * The locker comes from the service locator when this object is constructed, not on each call.
     */
    private final LockerHelper lockerAccess = new LockerHelper(Services.getLocker());
    private final PaymentModule paymentService;

    public LuggageApi(final PaymentModule paymentService) {
        this.paymentService = paymentService;
    }

    //region create

    public void processLuggageCreate(final Session session, final LuggageCreateOperation operation) throws LuggageException {
        // Logs the operation and hands it to startCreatePayment, so a failure to start the payment
        // surfaces as a LuggageException.
        logger.info("Process: {}", operation);
        startCreatePayment(session, operation);
    }

    private void startCreatePayment(final Session session, final LuggageCreateOperation operation) throws LuggageException {
        Locker.Lock lock = null;
        try {
            logger.info("Init payment: {}", operation);
            // The session lock is held from before the payment starts. It is released here only
            // when starting the payment fails.
            lock = session.getLocker().acquire("LuggageInitHandler");
            final String accessCode = RandomStringUtils.random(6, 0, 0, true, true, null, new SecureRandom());
            logger.info("Access code generated");

            // The invoice becomes a one-item order. The same Order goes to the listener so the
            // stored payment info can rebuild the cart.
            final Order order = createInvoiceOrder(operation.getRequest().getInvoice());

            this.paymentService.startPosPayment(new CashlessOperation(
                    Services.getDocumentNumberGenerator().nextId(), null,
                    accessCode,
                    order,
                    new LuggageCreatePaymentListener(session, order, operation, lock),
                    null, null, null, null)
            );
            logger.info("Success!");
        } catch (final PaymentModuleException e) {
            lock.release();
            throw new LuggageException(e);
        }
    }

    /**
     * Finishes a rental once the card payment succeeds, in this order: open the door, make the
     * pin, store the operation, notify the caller, queue the ticket.
     */
    private class LuggageCreatePaymentListener extends AbstractCashlessOperationListener {
        private final Session session;
        private final Order order;
        private final LuggageCreateOperation operation;

        public LuggageCreatePaymentListener(final Session session, final Order order, final LuggageCreateOperation operation, final Locker.Lock lock) {
            super(lock);
            this.session = session;
            this.order = order;
            this.operation = operation;
        }

        @Override
        public void onPaid(final PaymentDto paymentDto, final PrintResult printResult) {
            logger.info("On finish");

            logger.info("Try to open lock");
            final LuggageCreateOperationRequest request = operation.getRequest();
            final PostamatDoor door = request.getDoor();
            // The door is opened before the pin is made and before storage. If opening fails, the
            // operation is still stored and the caller gets 1.
            final boolean opened = lockerAccess.openDoor(session.getId(), door);
            logger.info("Opened: {}", opened);

            // Asks the shared pin code storage for a six-character pin, which is both stored with
            // the operation and printed.
            final String pinCode = Services.getPinCodeStorage().createPinCode(6);
            logger.info("Pin code generated");

            PaidStoragePaymentInfo paymentInfo = null;
            // Payment info is attached only when the payment has a card part; otherwise the
            // operation is stored with null payment info.
            if (paymentDto.getCardPayment() != null) {
                final Invoice invoice = request.getInvoice();
                paymentInfo = new PaidStoragePaymentInfo(0L, 0L,
                        new CartDto(order.getItems()), paymentDto.getCardPayment(), invoice.getHours());
            }

            logger.info("Add luggage create operation");
            Services.getStorage().visit(new PaidStorageOperation(session.getId(),
                    request.getIdTimeRateTariff(), door.getDoorId().intValue(), request.getPhone(), pinCode,
                    paymentInfo));

            logger.info("Notify open result");
            // 0 reports that the door opened and 1 that it did not.
            operation.getDoorListener().accept(opened ? 0 : 1);
            logger.info("Done!");

            // Printing is optional: with no printer service the flow still ends normally, just
            // without a ticket.
            if (Services.getPrinter() == null) {
                logger.info("Printer is not exist, skip");
            } else {
                logger.info("Add printer job");
                Services.getPrinter().addJob(new InitPrinterJob(request.getInvoice(), pinCode,
                        door.getLabel(), request.getPhone(), request.getSize().getWidth(), request.getSize().getHeight()));
            }
            logger.info("Success\n\n");
        }
    }

    //endregion

    //region extend

    public void processLuggageExtend(final Session session, final LuggageExtendOperation operation) throws LuggageException {
        // The lock is acquired here for both branches, so the payment path and the free path each
        // hold it until their own release point.
        logger.info("Process: {}", operation);
        final Locker.Lock lock = session.getLocker().acquire("LuggageExtendHandler");
        // an invoice has to be paid before the door is opened
        if (operation.hasInvoice()) {
            startExtendPayment(session, operation, lock);
        } else {
            // Without an invoice nothing is paid. The completion is scheduled on the app runner
            // with zero delay, and the lock is passed in so completeExtend releases it.
            Services.getAppRunner().schedule(() -> {
                completeExtend(session, null, operation, null, lock);
            }, 0L, TimeUnit.SECONDS);
        }
    }

    private void startExtendPayment(final Session session, final LuggageExtendOperation operation,
                                    final Locker.Lock lock) throws LuggageException {
        try {
            logger.info("Init payment: {}", operation);
            final Order order = createInvoiceOrder(operation.getRequest().getInvoice());
            final String accessCode = RandomStringUtils.random(6, 0, 0, true, true, null, new SecureRandom());
            logger.info("Access code generated");
            this.paymentService.startPosPayment(new CashlessOperation(
                    Services.getDocumentNumberGenerator().nextId(), null, accessCode,
                    order,
                    new LuggageExtendPaymentListener(session, order, operation, lock),
                    null, null, null, null)
            );
            logger.info("Success!\n\n");
        } catch (final PaymentModuleException e) {
            lock.release();
            throw new LuggageException(e);
        }
    }

    /**
     * Listener for a paid extension that forwards straight to completeExtend. Its lock goes to the
     * base class, so it passes null there.
     */
    private class LuggageExtendPaymentListener extends AbstractCashlessOperationListener {
        private final Session session;
        private final Order order;
        private final LuggageExtendOperation operation;

        public LuggageExtendPaymentListener(final Session session, final Order order, final LuggageExtendOperation operation, final Locker.Lock lock) {
            super(lock);
            this.session = session;
            this.order = order;
            this.operation = operation;
        }

        @Override
        public void onPaid(final PaymentDto paymentDto, final PrintResult printResult) {
            logger.info("Payment operation finish");

            // Null lock: completeExtend must not release the lock owned by this listener's base
            // class.
            completeExtend(session, order, operation, paymentDto, null);
        }
    }

    /**
     * Shared completion for both extend paths. It opens the door, stores an extension only when
     * paid, always stores an action, notifies the caller and releases the lock when one is given.
     */
    private void completeExtend(final Session session, final Order order, final LuggageExtendOperation operation,
                                final PaymentDto paid, final Locker.Lock lock) {
        logger.info("Try to open lock");
        final boolean opened = lockerAccess.openDoor(session.getId(), operation.getRequest().getDoor());
        logger.info("Result: {}", opened);

        PaidStoragePaymentInfo paymentInfo = null;
        // paid is null only on the free path. An extension record is stored only for a real
        // payment, while the action below is stored for every extend.
        if (paid != null) {
            final Invoice invoice = operation.getRequest().getInvoice();
            paymentInfo = new PaidStoragePaymentInfo(0L, 0L,
                    new CartDto(order.getItems()), paid.getCardPayment(), invoice.getHours());

            logger.info("Add luggage operation");
            Services.getStorage().visit(new PaidStorageExtension(operation.getRequest().getOperationId(), session.getId(), paymentInfo));
        }

        logger.info("Add operation action");
        // Finalize is stored as action 1 and a plain extend as 0.
        Services.getStorage().visit(new PaidStorageOperationAction(operation.getRequest().getOperationId(), session.getId(), operation.getRequest().isFinalize() ? 1 : 0));

        logger.info("Notify open result");
        operation.getDoorListener().accept(opened ? 0 : 1);

        // Only the free path passes a lock here; the payment path leaves release to the listener's
        // base class.
        if (lock != null) {
            lock.release();
        }
        logger.info("Done!");
    }

    //endregion

    private static Order createInvoiceOrder(final Invoice invoice) {
        // Builds a single cart item from the invoice's product and sum, with the remaining item
        // fields fixed as shown, and sets the three order amounts to 0.
        final List<CartItemDto> items = new LinkedList<>();
        items.add(new CartItemDto(
                invoice.getProduct(), invoice.getSum(), 1000, 4,
                null, null,
                0L, null, null));
        return new Order(items, 0L, 0L, 0L);
    }
}
