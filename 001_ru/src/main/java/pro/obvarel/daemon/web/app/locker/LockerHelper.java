/*
 * Opens locker lines by starting an OpenJob on the Job service and blocking on a
 * BlockedOpenJobListener until line states arrive. openDoor with a door builds a Line from the
 * door's controller and line numbers and defers to openDoor with a line. openCells sends all
 * requested lines in one job and pairs each item's data with its reported state. Locker errors and
 * interrupts are logged to ErrorTracker rather than thrown, and an interrupt restores the thread's
 * interrupt flag.
 */
package pro.obvarel.daemon.web.app.locker;

import java.util.Collections;
import java.util.LinkedList;
import java.util.TreeSet;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.model.point.postamat.locker.PostamatDoor;
import ru.torteza.daemon.diagnostics.ErrorTracker;
import ru.torteza.locker2.Job;
import ru.torteza.locker2.Line;
import ru.torteza.locker2.LineState;
import ru.torteza.locker2.OpenJob;
import ru.torteza.locker2.TortezaLockerException;

public class LockerHelper {

    private static final Logger log = LoggerFactory.getLogger("pro.obvarel.daemon.web.app.locker.LockerHelper");

    private final Job lockerService;

    public LockerHelper(Job lockerService) {
        this.lockerService = lockerService;
    }

    public boolean openDoor(UUID uuid, PostamatDoor door) {
        if (door == null) {
            throw new IllegalArgumentException("PostamatDoorDto is null");
        }
        return openDoor(uuid, new Line(door.getDoorContacts().getControllerNumber(), door.getDoorContacts().getLineNumber()));
    }

    public <T> OpenResult<T> openCells(UUID uuid, OpenRequest<T> request) {
        if (request == null) {
            throw new IllegalArgumentException("Request is null");
        }
        log.info("Try to open cells: {}", request);
        var listener = new BlockedOpenJobListener();
        var lineMap = request.getLineMap();
        var openedLines = new LinkedList<OpenResult.OpenResultItem<T>>();
        try {
            log.info("Add job");
            // Every requested line goes into one job, as a sorted TreeSet built from the map keys.
            lockerService.start(new OpenJob(uuid, new TreeSet<>(lineMap.keySet()), listener));
            log.info("Wait for result");
            // Blocks with no timeout until the listener receives states.
            var resultMap = listener.awaitResult();
            log.info("Result: {}", resultMap);
            for (var requestEntry : lineMap.entrySet()) {
                var state = resultMap.get(requestEntry.getKey());
                // Tri-state result: true for OPEN, false for any other state, null when the line
                // is missing from the result. Requesting A and B with the result {A=OPEN} yields A
                // true and B null.
                openedLines.add(new OpenResult.OpenResultItem<>(requestEntry.getValue().getData(), state == null ? null : state == LineState.OPEN));
            }
            log.info("Final result: {}", openedLines);
            return new OpenResult<>(openedLines);
        } catch (TortezaLockerException e) {
            ErrorTracker.logError("Error on open lock: " + e.getMessage());
        } catch (InterruptedException e) {
            ErrorTracker.logError("Interrupted on open lock");
            Thread.currentThread().interrupt();
        }
        // Items are added only after awaitResult returns, so on either exception the result is
        // empty and getOpenedData yields nothing.
        return new OpenResult<>(openedLines);
    }

    public boolean openDoor(UUID uuid, Line line) {
        var listener = new BlockedOpenJobListener();
        try {
            lockerService.start(new OpenJob(uuid, new TreeSet<>(Collections.singleton(line)), listener));
            var resultMap = listener.awaitResult();
            // Success requires exactly one returned state and that it be OPEN; anything else is
            // logged and yields false.
            if (resultMap.size() == 1 && resultMap.entrySet().iterator().next().getValue() == LineState.OPEN) {
                return true;
            } else {
                ErrorTracker.logError("Error on open lock: " + resultMap);
            }
        } catch (TortezaLockerException e) {
            ErrorTracker.logError("Error on open lock: " + e.getMessage());
        } catch (InterruptedException e) {
            ErrorTracker.logError("Interrupted on open lock");
            Thread.currentThread().interrupt();
        }
        return false;
    }
}
