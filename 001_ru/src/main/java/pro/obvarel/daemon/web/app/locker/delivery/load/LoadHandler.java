/*
 * Lets anonymous or self-checkout sessions drop off a parcel in two steps. open-cell opens a door
 * and remembers it in the session under "door". confirm then checks the form's cell id against
 * that door and queues the form order to storage with the session id filled in. Calling confirm
 * without a prior open-cell in the session fails with a HandlerException.
 */
package pro.obvarel.daemon.web.app.locker.delivery.load;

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
import pro.obvarel.model.point.postamat.delivery.FormOrder;
import pro.obvarel.model.point.postamat.locker.PostamatDoor;
import pro.obvarel.storage.StorageVisitor;

import ru.torteza.locker2.Job;

public class LoadHandler extends AbstractAppHandler {

	private final Logger logger = LoggerFactory.getLogger("pro.obvarel.daemon.web.app.locker.delivery.load.AnonymousLoadHandler");
	private final LockerHelper lockerHelper;
	private final StorageVisitor storage;

	public LoadHandler(SessionHolder sessionHolder, WebServer server, Job locker, StorageVisitor storage) {
		// Shared by DELIVERY_ANONYMOUS and SELF_CHECKOUT sessions.
		super(sessionHolder, server, SessionType.DELIVERY_ANONYMOUS, SessionType.SELF_CHECKOUT);
		this.lockerHelper = new LockerHelper(locker);
		this.storage = storage;
	}

	@Override
	public WebResponse<?> handle(RequestData request, String requestData) throws HandlerException {
		try {
			switch (request.getUrl()) {
			case "/obvarel/local/app/locker/delivery/load/form/open-cell":
				return openCell(request.getSession(), gson.fromJson(requestData, PostamatDoor.class));
			case "/obvarel/local/app/locker/delivery/load/form/confirm":
				return confirm(request.getSession(), gson.fromJson(requestData, FormOrder.class));
			}
		} catch (JsonSyntaxException ex) {
			throw new HandlerException(ex);
		}
		return WebResponse.WRONG_PATH;
	}

	private WebResponse<?> openCell(Session session, PostamatDoor door) {
		logger.info("Try to open cell: {}", door);
		// The door is stored before opening, so even a failed opening leaves it in the session and
		// a later confirm can pass the door check.
		session.setAttribute("door", door);
		boolean result = lockerHelper.openDoor(session.getId(), door);
		return result ? WebResponse.SUCCESS : ERROR_LOCK_CONTROLLER;
	}

	private WebResponse<?> confirm(Session session, FormOrder order) throws HandlerException {
		PostamatDoor door = session.getAttribute("door", PostamatDoor.class);
		if (door == null) {
			throw new HandlerException("First call the method /open-cell");
		}
		// Rejects confirming a different cell than the one opened, for example door 12 opened but
		// the form naming 15.
		if (door.getDoorId() != order.getIdCellDoor()) {
			throw new HandlerException("Wrong door id");
		}
		// Rebuilt so the session id comes from the server-side session rather than the request
		// body; the other fields are copied from the parsed form.
		order = new FormOrder(session.getId(), order.getIdPostService(), order.getOrderNumber(), order.getBarcode(),
				order.getAccessToken(), order.getIdCellDoor(), order.getNotification());
		logger.info("Add confirm to queue: {}", order);
		storage.visit(order);
		return WebResponse.SUCCESS;
	}

}
