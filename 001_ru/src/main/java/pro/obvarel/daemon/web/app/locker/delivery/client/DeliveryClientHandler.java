/*
 * Serves the client side of parcel pickup: a client looks up an operation by code, pays if the
 * operation demands it, and has the cells holding its parcels opened. getOrder stores the found
 * operation in the session under "operation", and paymentInfo, startPayment and rateOrder all read
 * that attribute, so getOrder must run first in a session. Payment is started asynchronously
 * through the payment module, and PaymentCallback marks the operation paid in the TransactionLog,
 * which requiresPayment checks, so a later getOrder then opens the cells. Openings, payments,
 * extractions and ratings are reported by passing model objects to the StorageVisitor.
 */
package pro.obvarel.daemon.web.app.locker.delivery.client;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.collections4.MultiValuedMap;
import org.apache.commons.collections4.multimap.ArrayListValuedHashMap;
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
import pro.obvarel.daemon.web.app.Session;
import pro.obvarel.daemon.web.app.SessionHolder;
import pro.obvarel.daemon.web.app.SessionType;
import pro.obvarel.daemon.web.app.Locker.Lock;
import pro.obvarel.daemon.web.app.locker.BlockedOpenJobListener;
import pro.obvarel.daemon.web.app.locker.LockerHelper;
import pro.obvarel.daemon.webserver.RequestData;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.handler.HandlerException;
import pro.obvarel.daemon.webserver.handler.WebResponse;
import pro.obvarel.json.JsonSyntaxException;
import pro.obvarel.model.point.postamat.ClientBoxOpening;
import pro.obvarel.model.point.postamat.delivery.DeliveryCellExtraction;
import pro.obvarel.model.point.postamat.delivery.PostamatDeliveryOrderPayment;
import pro.obvarel.model.point.postamat.operation.dto.ParcelOperationDto;
import pro.obvarel.model.point.postamat.operation.dto.PostamatClientOperationDto;
import pro.obvarel.model.point.postamat.locker.PostamatDoor;
import pro.obvarel.model.point.postamat.dto.ExtractClientRateDto;
import pro.obvarel.model2.sale.SaleBuilder;
import pro.obvarel.model2.sale.cart.CartItemDto;
import pro.obvarel.model2.sale.payment.PaymentDto;
import pro.obvarel.model2.sale.product.ProductBuilder;
import pro.obvarel.storage.StorageVisitor;

import ru.torteza.daemon.diagnostics.ErrorTracker;
import ru.torteza.locker2.Job;
import ru.torteza.locker2.Line;
import ru.torteza.locker2.LineState;
import ru.torteza.locker2.OpenJob;
import ru.torteza.locker2.TortezaLockerException;

public class DeliveryClientHandler extends AbstractAppHandler {

	private final Logger logger = LoggerFactory.getLogger("pro.obvarel.daemon.web.app.locker.delivery.client.DeliveryClientHandler");
	private final ReferencesStorage references;
	private final Job locker;
	/**
	 * Opens single doors for the PIN flow, whereas getOrder submits a multi-line OpenJob to locker
	 * directly.
	 */
	private final LockerHelper cellOpener;
	/**
	 * Remembers, per operation, which parcels were opened and whether payment went through;
	 * requiresPayment consults it.
	 */
	private final TransactionLog transactionLog;
	private final StorageVisitor storage;
	private final OperationLookup operationLookup;
	private final PaymentModule paymentModule;

	public DeliveryClientHandler(SessionHolder sessionHolder, WebServer server, ReferencesStorage references,
			Job locker, TransactionLog transactionLog, StorageVisitor storageVisitor, PaymentModule paymentModule,
			OperationLookup operationLookup) {
		// Registers this handler for DELIVERY_CLIENT sessions only.
		super(sessionHolder, server, SessionType.DELIVERY_CLIENT);
		this.references = references;
		this.locker = locker;
		this.cellOpener = new LockerHelper(locker);
		this.transactionLog = transactionLog;
		this.storage = storageVisitor;
		this.paymentModule = paymentModule;
		this.operationLookup = operationLookup;
	}

	/**
	 * Routes parameter-based requests; an unknown URL yields WRONG_PATH rather than an exception.
	 */
	@Override
	public WebResponse<?> handleParams(RequestData request, Map<String, String> params) throws HandlerException {
		switch (request.getUrl()) {
		case "/obvarel/local/app/locker/delivery/order/get":
			return getOrder(request.getSession(), params.get("type"), params.get("code"), params.get("token"));
		case "/obvarel/local/app/locker/delivery/order/payment":
			return paymentInfo(request.getSession());
		}
		return WebResponse.WRONG_PATH;
	}

	@Override
	public WebResponse<?> handle(RequestData request, String requestData) throws HandlerException {
		try {
			switch (request.getUrl()) {
			case "/obvarel/local/app/locker/delivery/order/payment":
				return startPayment(request.getSession());
			case "/obvarel/local/app/locker/delivery/cell/open-by-pin":
				return openCellByPin(request.getSession(), gson.fromJson(requestData, OpenCellByPin.class));
			case "/obvarel/local/app/locker/delivery/order/rate":
				return rateOrder(request.getSession(), gson.fromJson(requestData, Rating.class));
			}
		} catch (JsonSyntaxException ex) {
			throw new HandlerException(ex);
		}
		return WebResponse.WRONG_PATH;
	}

	/**
	 * Records a rating for the operation last looked up in this session; without a prior getOrder
	 * it returns ORDER_GET_REQUIRED.
	 */
	private WebResponse<Void> rateOrder(Session session, Rating rating) {
		PostamatClientOperationDto operation = session.getAttribute("operation", PostamatClientOperationDto.class);
		if (operation == null) {
			return WebResponse.ORDER_GET_REQUIRED;
		}
		logger.info("Set rating: {}", rating);
		storage.visit(new ExtractClientRateDto(session.getId(), operation.getOperationId(), rating.getRating()));
		return WebResponse.SUCCESS;
	}

	/**
	 * Looks up an operation and refuses if it still needs payment. Otherwise it opens every door
	 * holding its parcels in one locker job, blocks until the device answers, logs each opened
	 * parcel and reports opened boxes to storage. The session lock is acquired before the lookup
	 * and released on every exit: explicitly on lookup failure, not found and payment required,
	 * and in the finally block otherwise.
	 */
	private WebResponse<?> getOrder(Session session, String type, String codeOrToken, String accessToken) throws HandlerException {
		logger.info("Try to get parcel by code");
		logger.info("Session: {}, code: {}", session.getId(), codeOrToken);
		// Type defaults to 2 when absent. Only 0..3 pass the check below, and type 3 additionally
		// needs an access token. A non-numeric type such as "x" fails parsing and becomes a
		// HandlerException.
		int typeId = 2;
		if (type != null) {
			try {
				typeId = Integer.parseInt(type);
			}
			catch (NumberFormatException ex) {
				throw new HandlerException(ex);
			}
		}
		if (codeOrToken == null || codeOrToken.isBlank()) {
			throw new HandlerException("Param `code` must be set");
		}
		if (typeId < 0 || typeId > 3) {
			throw new HandlerException("Param `type` has wrong value: " + typeId);
		}
		if (typeId == 3) {
			if (accessToken == null || accessToken.isBlank()) {
				throw new HandlerException("Param `token` must be set");
			}
		}

		Lock lock = session.getLocker().acquire("DeliveryClientHandlerParcel");
		PostamatClientOperationDto operation;
		try {
			operation = operationLookup.findOperation(
					new OperationRequest(typeId, codeOrToken, accessToken)
			);
		} catch (Exception ex) {
			lock.release();
			throw ex;
		}
		// Stored even when null, which replaces any operation from an earlier lookup in this
		// session, so payment and rating calls then see no operation.
		session.setAttribute("operation", operation);
		if (operation == null) {
			logger.error("Operation is not found");
			lock.release();
			return ERROR_CODE_NOT_FOUND;
		}
		// Code 121 with HTTP 400 carries the amount, telling the client to pay through the payment
		// endpoint and then call get again.
		if (requiresPayment(operation)) {
			logger.error("Payment require");
			lock.release();
			return new WebResponse<>(121, 400, "Требуется оплата", new PaymentInfo(operation.getAmountSum()));
		}
		TreeSet<Line> lines = new TreeSet<>();
		MultiValuedMap<Line, ParcelOperationDto> lineParcelReferences = new ArrayListValuedHashMap<>();
		for (ParcelOperationDto parcel : operation.getParcelOperations()) {
			Line line = new Line(parcel.getDoor().getDoorContacts().getControllerNumber(), parcel.getDoor().getDoorContacts().getLineNumber());
			lines.add(line);
			lineParcelReferences.put(line, parcel);
		}
		try {
			BlockedOpenJobListener listener = new BlockedOpenJobListener();
			logger.info("Try to add open job");
			// start submits the job; awaitResult then blocks this request thread until the
			// listener holds a state for each line.
			locker.start(new OpenJob(session.getId(), lines, listener));
			logger.info("Success, wait for result");
			Map<Line, LineState> results = listener.awaitResult();
			logger.info("Device result result: {}", results);
			List<ClientOpenDoors.DoorResult> response = new LinkedList<>();
			Set<Long> boxes = new TreeSet<>();
			// Builds one response entry per line reported by the device, not per parcel.
			for (Map.Entry<Line, LineState> entry : results.entrySet()) {
				Collection<ParcelOperationDto> parcels = lineParcelReferences.get(entry.getKey());
				logger.info("    {} -> {}", parcels, entry.getValue());

				// Stays null for a line that did not open; for an open line it ends as the door of
				// the last parcel on that line.
				PostamatDoor door = null;
				if (entry.getValue() == LineState.OPEN) {
					for (ParcelOperationDto parcel : parcels) {
						door = parcel.getDoor();
						boxes.add(parcel.getParcelBoxId());
						// Each parcel behind an opened line is logged as opened against the
						// operation.
						transactionLog.setOpened(operation, parcel);
					}
				}
				else {
					ErrorTracker.logError("Client: locker failed on operation: " + lineParcelReferences.get(entry.getKey()));
				}
				response.add(new ClientOpenDoors.DoorResult(door, entry.getValue() == LineState.OPEN));
			}
			// The server is notified only when at least one box opened; boxes is a set, so a
			// repeated box id is sent once.
			if (!boxes.isEmpty()) {
				logger.info("Notify server");
				storage.visit(
						new ClientBoxOpening(session.getId(),
								operation.getOperationId(),
								operation.getPostOperationId(),
								boxes)
				);
			}
			else {
				logger.error("No open doors, noting send to server");
			}

			return new WebResponse<>(
					new ClientOpenDoors(response)
			);
		} catch (TortezaLockerException ex) {
			logger.error("Locker error", ex);
			return ERROR_LOCK_CONTROLLER;
		} catch (InterruptedException ex) {
			logger.error("Interrupted");
			Thread.currentThread().interrupt();
			return ERROR_LOCK_CONTROLLER;
		} finally {
			lock.release();
		}
	}

	/**
	 * True only when the operation demands payment and the TransactionLog has not recorded it as
	 * paid; once PaymentCallback.onPaid runs, this turns false.
	 */
	private boolean requiresPayment(PostamatClientOperationDto operation) {
		if (!operation.isPaymentRequired() || transactionLog.isPayed(operation)) {
			return false;
		}
		logger.info("Payment require, sum={}", operation.getAmountSum());
		return true;
	}

	/**
	 * Reports the amount due for the session's operation, or NOTHING_TO_PAY when no operation was
	 * looked up or it needs no payment.
	 */
	private WebResponse<?> paymentInfo(Session session) {
		PostamatClientOperationDto operation = session.getAttribute("operation", PostamatClientOperationDto.class);
		if (operation == null) {
			return WebResponse.NOTHING_TO_PAY;
		}
		if (!requiresPayment(operation)) {
			return WebResponse.NOTHING_TO_PAY;
		}
		return new WebResponse<>(new PaymentInfo(operation.getAmountSum()));
	}

	/**
	 * Starts a card payment at the POS for the session's operation and returns as soon as the
	 * payment module accepts it; the outcome arrives later through PaymentCallback.
	 */
	private WebResponse<Void> startPayment(Session session) throws HandlerException {
		PostamatClientOperationDto operation = session.getAttribute("operation", PostamatClientOperationDto.class);
		if (operation == null) {
			return WebResponse.NOTHING_TO_PAY;
		}
		if (!requiresPayment(operation)) {
			return WebResponse.NOTHING_TO_PAY;
		}
		Lock lock = null;
		try {
			logger.info("Init payment: {}", operation.getAmountSum());
			// The session lock is handed to PaymentCallback and is not released here on success;
			// it is released here only if starting the payment throws.
			lock = session.getLocker().acquire("DeliveryClientHandlerPay");
			// A fresh document number identifies this payment and is reused as the sale id in
			// onPaid.
			long operationId = Services.getDocumentNumberGenerator().nextId();
			logger.info("Operation Id: {}", operationId);
			// Generates a six-character code of letters and digits with SecureRandom. It is passed
			// to the payment operation and stored in the sale record.
			String accessCode = RandomStringUtils.random(6, 0, 0, true, true, null, new SecureRandom());
			logger.info("Access code generated");
			paymentModule.startPosPayment(new CashlessOperation(
					operationId,
					null,
					accessCode,
					buildOrder(operation),
					new PaymentCallback(operationId, accessCode, session, operation, lock),
					null, null, null, null
			));
			logger.info("Success!");
			return WebResponse.SUCCESS;
		} catch (PaymentModuleException ex) {
			lock.release();
			throw new HandlerException(ex);
		}
	}

	/**
	 * Builds a one-line order whose single item is priced at the operation's full amount, so the
	 * charged total equals getAmountSum.
	 */
	private Order buildOrder(PostamatClientOperationDto operation) {
		List<CartItemDto> items = new LinkedList<>();
		// Одна позиция на сумму заказа
		items.add(
				new CartItemDto(
						new ProductBuilder("Stub", 1, 6, operation.getAmountSum())
								.setTaxSystemId(1)
								.build(),
						operation.getAmountSum(),
						1000
				)
		);
		return new Order(
				items,
				0,
				0,
				0
		);
	}

	/**
	 * Bound to one payment: it carries the ids, access code, session and operation needed to
	 * record the result once the payment module reports success.
	 */
	private class PaymentCallback extends AbstractCashlessOperationListener {

		private final long operationId;
		private final String accessCode;
		private final Session session;
		private final PostamatClientOperationDto operation;

		public PaymentCallback(long operationId, String accessCode, Session session, PostamatClientOperationDto operation, Lock lock) {
			super(lock);
			this.operationId = operationId;
			this.accessCode = accessCode;
			this.session = session;
			this.operation = operation;
		}

		@Override
		public void onPaid(PaymentDto payment, PrintResult printResult) {
			logger.info("On finish, payment: {}", payment);
			// Marking the operation paid first makes requiresPayment false for the next getOrder
			// in this session, which then opens the cells.
			transactionLog.setPayed(operation);
			storage.visit(new PostamatDeliveryOrderPayment(
					session.getId(),
					operation.getOperationId(),
					new SaleBuilder(operationId, session.getId(), payment)
							.withAccessCode(accessCode)
							.build()
			));
			logger.info("Success\n\n");
		}
	}

	/**
	 * Opens a single door for the PIN flow. On success it records the extraction with the pin code
	 * id and door id; on failure it reports to ErrorTracker and returns ERROR_LOCK_CONTROLLER.
	 */
	private WebResponse<?> openCellByPin(Session session, OpenCellByPin cell) {
		logger.info("Try to open cell: {}", cell);
		boolean result = cellOpener.openDoor(session.getId(), cell.getDoor());
		logger.info("Opened: {}", result);
		if (result == true) {
			storage.visit(
					new DeliveryCellExtraction(
							session.getId(),
							cell.getPinCodeId(),
							cell.getDoor().getDoorId()
					)
			);
		}
		else {
			ErrorTracker.logError("Can't open cell by pin: " + cell);
		}
		return result ? WebResponse.SUCCESS : ERROR_LOCK_CONTROLLER;
	}
}
