/*
 * Handles courier requests on a postamat: opening a single cell through LockerHelper, and
 * forwarding load, create, unload, lost and empty-cell records to the StorageVisitor. Each request
 * body is parsed with gson into the model type its URL expects. Apart from open-cell, the parsed
 * object is passed on unchanged, with no session state or checks, and SUCCESS is returned once the
 * storage call returns.
 */
package pro.obvarel.daemon.web.app.locker.delivery.courier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.web.app.AbstractAppHandler;
import pro.obvarel.daemon.web.app.Session;
import pro.obvarel.daemon.web.app.SessionHolder;
import pro.obvarel.daemon.web.app.SessionType;
import pro.obvarel.daemon.web.app.locker.LockerHelper;
import pro.obvarel.daemon.webserver.RequestData;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.handler.HandlerException;
import pro.obvarel.daemon.webserver.handler.WebResponse;
import pro.obvarel.json.JsonSyntaxException;
import pro.obvarel.model.point.postamat.CourierBoxOpening;
import pro.obvarel.model.point.postamat.cell.MarkRpoInCellAsLost;
import pro.obvarel.model.point.postamat.courier.operation.load.CourierLoadBoxes;
import pro.obvarel.model.point.postamat.courier.operation.load.CourierLoadOperation;
import pro.obvarel.model.point.postamat.locker.PostamatDoor;
import pro.obvarel.storage.StorageVisitor;

import ru.torteza.daemon.diagnostics.ErrorTracker;
import ru.torteza.locker2.Job;

public class CourierHandler extends AbstractAppHandler {

	private final Logger logger = LoggerFactory.getLogger("pro.obvarel.daemon.web.app.locker.delivery.client.DeliveryClientHandler");
	private final LockerHelper lockerHelper;
	private final StorageVisitor storage;

	public CourierHandler(SessionHolder sessionHolder, WebServer server, Job locker, StorageVisitor storage) {
		// Accepts only DELIVERY_COURIER sessions.
		super(sessionHolder, server, SessionType.DELIVERY_COURIER);
		this.lockerHelper = new LockerHelper(locker);
		this.storage = storage;
	}

	@Override
	public WebResponse handle(RequestData request, String requestData) throws HandlerException {
		try {
			switch (request.getUrl()) {
			case "/obvarel/local/app/locker/courier/open-cell":
				return openCell(request.getSession(), gson.fromJson(requestData, PostamatDoor.class));
			case "/obvarel/local/app/locker/courier/order/load":
				return loadOrder(request.getSession(), gson.fromJson(requestData, CourierLoadBoxes.class));
			case "/obvarel/local/app/locker/courier/order/create":
				return createOrder(request.getSession(), gson.fromJson(requestData, CourierLoadOperation.class));
			case "/obvarel/local/app/locker/courier/order/unload":
				return unloadOrder(request.getSession(), gson.fromJson(requestData, CourierBoxOpening.class));
			case "/obvarel/local/app/locker/courier/order/lost":
				return orderLost(request.getSession(), gson.fromJson(requestData, CourierLoadOperation.class));
			case "/obvarel/local/app/locker/courier/cell/empty":
				return emptyCell(request.getSession(), gson.fromJson(requestData, MarkRpoInCellAsLost.class));
			}
			return WebResponse.WRONG_PATH;
		}
		catch (JsonSyntaxException ex) {
			throw new HandlerException(ex);
		}
	}

	/**
	 * Passes the cell record to storage as parsed.
	 */
	private WebResponse emptyCell(Session session, MarkRpoInCellAsLost cell) {
		storage.visit(cell);
		return WebResponse.SUCCESS;
	}

	/**
	 * Unlike the other forwarders, this uses visitDeleted, so a lost order is recorded as a
	 * deletion of the same CourierLoadOperation type that createOrder sends through visit.
	 */
	private WebResponse orderLost(Session session, CourierLoadOperation operation) {
		storage.visitDeleted(operation);
		return WebResponse.SUCCESS;
	}

	/**
	 * Forwards the courier's box-opening record to storage unchanged.
	 */
	private WebResponse unloadOrder(Session session, CourierBoxOpening operation) {
		storage.visit(operation);
		return WebResponse.SUCCESS;
	}

	/**
	 * Forwards the loaded boxes record to storage unchanged.
	 */
	private WebResponse loadOrder(Session session, CourierLoadBoxes operation) {
		storage.visit(operation);
		return WebResponse.SUCCESS;
	}

	/**
	 * Forwards the new load operation to storage through visit.
	 */
	private WebResponse createOrder(Session session, CourierLoadOperation operation) {
		storage.visit(operation);
		return WebResponse.SUCCESS;
	}

	/**
	 * Opens one door and returns SUCCESS, or ERROR_LOCK_CONTROLLER after logging the failure to
	 * ErrorTracker. Nothing is sent to storage here; the courier reports loads through the order
	 * endpoints.
	 */
	private WebResponse<?> openCell(Session session, PostamatDoor door) {
		logger.info("Try to open cell: {}", door);
		boolean result = lockerHelper.openDoor(session.getId(), door);
		logger.info("Opened: {}", result);
		if (result == false) {
			ErrorTracker.logError("DeliveryCourierHandler::Can't open cell: " + door);
		}
		return result ? WebResponse.SUCCESS : ERROR_LOCK_CONTROLLER;
	}

}
