/*
 * Web handler for PACS locker requests, bound to a personal-locker session type. It dispatches on
 * the exact URL to an open or a finish action. The open action drives the lock controller through
 * LockerHelper and then records the event. Both actions persist a PacsCellOpenRequestDto holding
 * the operation id and session id, and the two records differ only in the last constructor
 * argument.
 */
package pro.obvarel.daemon.web.app.locker.pacs;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.web.app.AbstractAppHandler;
import pro.obvarel.daemon.web.app.SessionHolder;
import pro.obvarel.daemon.web.app.SessionType;
import pro.obvarel.daemon.web.app.locker.LockerHelper;
import pro.obvarel.daemon.webserver.RequestData;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.handler.ContextRoot;
import pro.obvarel.daemon.webserver.handler.HandlerException;
import pro.obvarel.daemon.webserver.handler.WebResponse;
import pro.obvarel.json.JsonSyntaxException;
import pro.obvarel.model.pacs.cell.PacsCellOpenRequestDto;
import pro.obvarel.storage.StorageVisitor;

import ru.torteza.daemon.diagnostics.ErrorTracker;
import ru.torteza.locker2.Job;

public class PacsHandler extends AbstractAppHandler {
    /**
     * Both action paths are built from this root, so changing it moves both endpoints together.
     */
    public static final ContextRoot route = new ContextRoot("/obvarel/local/app/locker/pacs");
    public static final String openPath = route.getPath() + "/open";
    public static final String finishPath = route.getPath() + "/finish";
    private static final Logger log = LoggerFactory.getLogger("pro.obvarel.daemon.web.app.locker.pacs.PacsHandler");

    private final LockerHelper lockerApi;
    private final StorageVisitor storage;

    public PacsHandler(SessionHolder sessionHolder, WebServer webServer, Job lockerJob, StorageVisitor storage) {
        super(sessionHolder, webServer, SessionType.PERSONAL_LOCKER);

        this.lockerApi = new LockerHelper(lockerJob);

        this.storage = storage;
    }

    @Override
    public WebResponse<?> handle(RequestData requestData, String data) throws HandlerException {
        try {
            log.info("Process {}, data={}", requestData.getUrl(), data);

            if(openPath.equals(requestData.getUrl())) {
                // The session id comes from the request's session, not from the JSON body.
                return openCell(requestData.getSession().getId(), gson.fromJson(data, OpenCellRequest.class));
            } else if(finishPath.equals(requestData.getUrl())) {
                return finish(requestData.getSession().getId(), gson.fromJson(data, FinishRequest.class));
            }

            // Any URL other than the two exact paths is answered as a wrong path without reading
            // the body.
            return WebResponse.WRONG_PATH;

        } catch(JsonSyntaxException e) {
            // Malformed JSON is surfaced as a HandlerException rather than as a response code.
            throw new HandlerException(e);
        }
    }

    private WebResponse<?> openCell(UUID sesionId, OpenCellRequest request) {
        log.info("Open cell: {}", request);

        // A false result means the door did not open.
        boolean result = lockerApi.openDoor(sesionId, request.getDoor());

        log.info("Result: {}", result);

        // A failed open is only reported. The storage record below is still written and SUCCESS is
        // still returned.
        if(!result) {
            ErrorTracker.logError("PACS: error on open cell: " + request);
        }

        // The open event is stored with 1 as the last argument. The finish event uses 0.
        storage.save(new PacsCellOpenRequestDto(request.getOperationId(), sesionId, 1));

        return WebResponse.SUCCESS;
    }

    private WebResponse<?> finish(UUID sesionId, FinishRequest request) {
        log.info("Finish operation: {}", request);

        // Finishing only writes a record and does not touch the locker hardware.
        storage.save(new PacsCellOpenRequestDto(request.getOperationId(), sesionId, 0));

        return WebResponse.SUCCESS;
    }

}
