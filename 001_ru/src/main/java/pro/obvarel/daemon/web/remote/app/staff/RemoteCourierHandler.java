/*
 * Serves a remote delivery-courier session. GET on the two operations urls returns lists read from
 * the loaded references, and POST on open-cell parses a PostamatDoor from the JSON body and asks
 * LockerHelper to open it under the session's id. The session type given to the superclass is
 * DELIVERY_COURIER. A refused opening is logged, recorded through ErrorTracker and answered with
 * ERROR_LOCK_CONTROLLER; a body that is not valid JSON is rethrown as a HandlerException.
 */
package pro.obvarel.daemon.web.remote.app.staff;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.references.ReferencesStorage;
import pro.obvarel.daemon.web.app.AbstractAppHandler;
import pro.obvarel.daemon.web.app.SessionHolder;
import pro.obvarel.daemon.web.app.SessionType;
import pro.obvarel.daemon.web.app.locker.LockerHelper;
import pro.obvarel.daemon.webserver.RequestData;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.handler.HandlerException;
import pro.obvarel.daemon.webserver.handler.WebResponse;
import pro.obvarel.json.JsonSyntaxException;
import pro.obvarel.model.point.postamat.locker.PostamatDoor;

import ru.torteza.daemon.diagnostics.ErrorTracker;
import ru.torteza.locker2.Job;

/**
 * Staff (courier) cell operations for a remote session: GET operations gives the courier load and
 * extract operations of the references, POST open-cell opens a cell.
 */
public class RemoteCourierHandler extends AbstractAppHandler {
    public static final String basePath = "/obvarel/remote/app/locker/delivery/courier";
    public static final String operationsUrl = basePath + "/operations";
    /**
     * Urls are compared by exact string equality with the bare path, so the extract url needs its
     * own constant and is not caught by operationsUrl.
     */
    public static final String extractOperationsUrl = basePath + "/operations/extract";
    public static final String openCellUrl = basePath + "/open-cell";

    private final Logger logger = LoggerFactory.getLogger(RemoteCourierHandler.class);

    private final ReferencesStorage references;
    private final LockerHelper lockerHelper;

    public RemoteCourierHandler(SessionHolder sessionHolder, WebServer webServer, ReferencesStorage references, Job locker) {
        super(sessionHolder, webServer, SessionType.DELIVERY_COURIER);
        this.references = references;
        // This handler owns its own LockerHelper built around the given locker job.
        this.lockerHelper = new LockerHelper(locker);
    }

    @Override
    public WebResponse<?> handleParams(RequestData request, Map<String, String> params) {
        if (operationsUrl.equals(request.getUrl())) {
            // The references are read on every request, so the lists reflect whatever references
            // are loaded at that moment; params are not used.
            return new WebResponse<>(references.getReferences().getPostamatCourierOperations());
        }
        if (extractOperationsUrl.equals(request.getUrl())) {
            return new WebResponse<>(references.getReferences().getPostamatCourierExtractOperations());
        }
        return WebResponse.WRONG_PATH;
    }

    /**
     * Called for POST; a PUT goes to handlePost, which this class does not override.
     */
    @Override
    public WebResponse<?> handle(RequestData request, String body) throws HandlerException {
        if (!openCellUrl.equals(request.getUrl())) {
            return WebResponse.WRONG_PATH;
        }
        try {
            PostamatDoor door = gson.fromJson(body, PostamatDoor.class);
            logger.info("Try to open cell: {}", door);
            // The session is the one resolved by the dispatcher through findSession before this
            // method runs; its id is passed with the door.
            boolean result = lockerHelper.openDoor(request.getSession().getId(), door);
            logger.info("Opened: {}", result);
            if (!result) {
                // Only failures are recorded; a success is only logged above.
                ErrorTracker.logError("RemoteCourierHandler::Can't open cell: " + door);
            }
            return result ? WebResponse.SUCCESS : ERROR_LOCK_CONTROLLER;
        } catch (JsonSyntaxException e) {
            throw new HandlerException(e);
        }
    }
}
