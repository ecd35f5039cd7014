/*
 * Keeps the latest open-line report of each locker controller, after dropping lines that match no
 * door contact in the reference postamat model. Reports come from the listener that the
 * constructor registers on the Job. Each report replaces its own controller's entry and pushes the
 * full list over WebSocket to the locker status path. The HTTP status URL returns a copy of that
 * same list. The states map is the shared state, and both readers and the writer lock on it.
 */
package pro.obvarel.daemon.web.core.device;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import pro.obvarel.daemon.references.ReferencesStorage;
import pro.obvarel.daemon.web.AbstractWebHandler;
import pro.obvarel.daemon.webserver.RequestData;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.WebSocketMessage;
import pro.obvarel.daemon.webserver.WebSocketPath;
import pro.obvarel.daemon.webserver.handler.ContextRoot;
import pro.obvarel.daemon.webserver.handler.HandlerException;
import pro.obvarel.daemon.webserver.handler.WebResponse;
import pro.obvarel.model.point.postamat.locker.PostamatCell;
import pro.obvarel.model.point.postamat.locker.PostamatDoor;
import pro.obvarel.model.point.postamat.locker.PostamatDoorContacts;
import pro.obvarel.model.point.postamat.locker.PostamatLocker;

import ru.ralriro.model.locker.controller.ControllerLinesState;
import ru.torteza.locker2.Job;
import ru.torteza.locker2.LinesStateListener;

/**
 * Получает данные об открытых ячейках автомата.
 *
 */
public class LockerStatusHandler extends AbstractWebHandler {

	private final Job locker;
	private final ReferencesStorage references;
	/**
	 * A TreeMap keyed by controller number, so both the HTTP reply and the WebSocket message list
	 * controllers in ascending order.
	 */
	private final Map<Integer, ControllerLinesState> states = new TreeMap<Integer, ControllerLinesState>();

	public LockerStatusHandler(WebServer webServer, Job locker, ReferencesStorage references) {
		super(webServer);
		if (locker == null) {
			throw new IllegalArgumentException("Locker is null");
		}
		if (references == null) {
			throw new IllegalArgumentException("ReferencesStorage is null");
		}
		this.locker = locker;
		this.locker.addLinesStateListener(new LockerListener());
		this.references = references;
	}

	@Override
	public WebResponse handleParams(RequestData requestData, Map<String, String> params) throws HandlerException {
		switch (requestData.getUrl()) {
		case "/obvarel/local/system/device/locker/status":
			// Returns the latest filtered report of each controller, and an empty collection until
			// the first report arrives.
			synchronized (states) {
				// The copy is made under the lock, so the caller gets a snapshot that later
				// reports cannot change.
				return new WebResponse<>(new ArrayList<ControllerLinesState>(states.values()));
			}
		default:
			return WebResponse.WRONG_PATH;
		}
	}

	private class LockerListener implements LinesStateListener {
		@Override
		public synchronized void onLinesState(ControllerLinesState controllerState) {
			// Each report replaces only the entry of its own controller.
			ControllerLinesState filtered = filterOpenLines(controllerState);
			synchronized (states) {
				states.put(controllerState.getControllerNumber(), filtered);
				// Enqueueing inside the lock keeps WebSocket messages in the same order as the map
				// updates.
				webServer.enqueue(new WebSocketMessage(new WebSocketPath(new ContextRoot("/obvarel/local/system/device/locker"), "/status"), new ArrayList<ControllerLinesState>(states.values())));
			}
		}

		private ControllerLinesState filterOpenLines(ControllerLinesState controllerState) {
			// Get all doors with controller and lines
			Set<PostamatDoor> doors = new HashSet<PostamatDoor>();
			// With no references, no postamat model, or no open lines, there is nothing to check
			// against, so the report is stored unchanged.
			if (references.getReferences() == null || references.getReferences().getPostamatModel() == null
					|| controllerState.getOpenLines().isEmpty()) {
				return controllerState;
			}
			for (PostamatLocker locker : references.getReferences().getPostamatModel().getLockers()) {
				for (PostamatCell cell : locker.getCells()) {
					// Both the front and the back door can sit on a controller line, so both are
					// collected.
					if (cell.getFrontDoor() != null) {
						doors.add(cell.getFrontDoor());
					}
					if (cell.getBackDoor() != null) {
						doors.add(cell.getBackDoor());
					}
				}
			}

			Set<Integer> openLines = new TreeSet<Integer>();
			for (int line : controllerState.getOpenLines()) {
				if (hasDoor(doors, controllerState.getControllerNumber(), line)) {
					openLines.add(line);
				}
			}
			// The rebuilt state keeps the original context token and controller number, and only
			// its line set is narrowed.
			return new ControllerLinesState(controllerState.getContextToken(), controllerState.getControllerNumber(), openLines);
		}

		private boolean hasDoor(Set<PostamatDoor> doors, int controllerNumber, int line) {
			// Checks every door for each open line. Doors without contacts never match.
			for (PostamatDoor door : doors) {
				PostamatDoorContacts contacts = door.getDoorContacts();
				if (contacts != null && contacts.getControllerNumber() == controllerNumber && contacts.getLineNumber() == line) {
					return true;
				}
			}
			return false;
		}
	}

	@Override
	public String getName() {
		return null;
	}
}
