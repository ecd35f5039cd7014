/*
 * Carries out rental locker actions for one lock controller Job and records each one in storage. A
 * door open is submitted as an OpenJob with a single controller/line pair, and the calling thread
 * blocks on a BlockedOpenJobListener until the result arrives. The action is stored only after
 * that wait returns, so a TortezaLockerException from start or an interrupt leaves no record.
 */
package pro.obvarel.daemon.web.app.locker.rent;

import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.web.app.locker.BlockedOpenJobListener;
import pro.obvarel.model.point.postamat.locker.PostamatDoor;
import pro.obvarel.model.point.postamat.rent.action.RentClientAction;
import pro.obvarel.model.point.postamat.rent.action.RentCourierAction;
import pro.obvarel.storage.StorageVisitor;

import ru.torteza.locker2.Job;
import ru.torteza.locker2.Line;
import ru.torteza.locker2.OpenJob;
import ru.torteza.locker2.TortezaLockerException;

class RentApi {
    private final Logger log = LoggerFactory.getLogger("pro.obvarel.daemon.web.app.locker.rent.RentApi");

    private final Job client;
    private final StorageVisitor storage;

    public RentApi(Job client, StorageVisitor storage) {
        this.client = client;
        this.storage = storage;
    }

    public void processClientAction(UUID sessionId, int type, long operationId, PostamatDoor door) throws TortezaLockerException {
        log.info("Process client action: type={}, operId={}, door={}", type, operationId, door);
        // A fresh listener per call, because it is tied to the single job built below.
        BlockedOpenJobListener listener = new BlockedOpenJobListener();

        OpenJob job = new OpenJob.OpenJobBuilder(sessionId, listener)
                .addLine(new Line(door.getDoorContacts().getControllerNumber(), door.getDoorContacts().getLineNumber()))
                .build();
        try {
            // start hands the job to the controller, and awaitResult then blocks this thread until
            // the listener receives the outcome.
            client.start(job);
            Map result = listener.awaitResult();
            log.info("Result: {}", result);

            // The result map is only logged. The action is saved whatever the map contains.
            storage.save(new RentClientAction(sessionId, operationId, type));
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the unchecked exception is thrown, so code
            // further up can still see it.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while waiting for open job result", e);
        }
    }

    public void processCourierAction(UUID sessionId, int type, long operationId, PostamatDoor door) throws TortezaLockerException {
        log.info("Process courier action: type={}, operId={}, door={}", type, operationId, door);

        try {
            // Only courier type 0 opens a door. Other courier types are recorded without touching
            // the locker.
            if (type == 0) {
                log.info("Try to open door");
                BlockedOpenJobListener listener = new BlockedOpenJobListener();

                OpenJob job = new OpenJob.OpenJobBuilder(sessionId, listener)
                        .addLine(new Line(door.getDoorContacts().getControllerNumber(), door.getDoorContacts().getLineNumber()))
                        .build();

                client.start(job);
                Map result = listener.awaitResult();
                log.info("Result: {}", result);
            }

            // Reached for every courier type once any door open has finished.
            storage.save(new RentCourierAction(sessionId, operationId, type));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while waiting for open job result", e);
        }
    }
}
