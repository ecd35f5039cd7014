/*
 * Builds a RoutesSupport over a temporary directory with one showcase operation in the references,
 * starts the emulated locker and POS terminal threads through it, registers the job, storage, PIN
 * code store and document numbers with Services, and mounts the luggage, rent, showcase, locker
 * status and tracking handlers. Each test opens a session or calls a route, then waits for the
 * WebSocket push or queued packet files the handler produces and checks their JSON text. tearDown
 * interrupts the device threads and stops the web server.
 */
package pro.obvarel.daemon.web.app.locker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Collection;
import java.util.Properties;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pro.obvarel.daemon.Services;
import pro.obvarel.daemon.app.sequence.DocumentNumberGenerator;
import pro.obvarel.daemon.app.sequence.PointIdSupplier;
import pro.obvarel.daemon.module.payment.PaymentModule;
import pro.obvarel.daemon.storage.PinCodeStorage;
import pro.obvarel.daemon.web.ApiPaths.LuggageRoutes;
import pro.obvarel.daemon.web.ApiPaths.RentRoutes;
import pro.obvarel.daemon.web.RoutesSupport;
import pro.obvarel.daemon.web.app.locker.delivery.client.ShowcaseBuyClientHandler;
import pro.obvarel.daemon.web.app.locker.delivery.client.TransactionLog;
import pro.obvarel.daemon.web.app.locker.luggage.LuggageHandler;
import pro.obvarel.daemon.web.app.locker.rent.RentCourierHandler;
import pro.obvarel.daemon.web.core.device.LockerStatusHandler;
import pro.obvarel.daemon.web.core.other.TrackingHandler;
import pro.obvarel.daemon.webserver.handler.WebResponse;
import pro.obvarel.model.point.postamat.operation.dto.PostamatClientSaleOrIssueOperationsDto;
import ru.torteza.locker2.Job;
import ru.torteza.locker2.Locker;
import ru.torteza.locker2.LockerFactory;
import ru.torteza.pos.PosDevice;
import ru.torteza.pos.PosFactory;
import ru.torteza.pos.PosHandle;

/**
 * Luggage, rent, showcase, tracking and locker status routes, registered as ObvarelApplication
 * does, on the emulated locker and POS terminal (no receipt printer).
 */
class LockerClientRoutesTest {
    private static final String DOOR = "{\"id\":5,\"label\":\"A5\",\"doorContacts\":{\"controllerNumber\":0,\"lineNumber\":3}}";
    private static final String ITEM = "{\"product\":{\"id\":1,\"name\":\"Umbrella\"},\"price\":15000,\"count\":1000,\"paymentMethod\":4}";

    @TempDir
    File dir;

    private RoutesSupport app;

    @BeforeEach
    void setUp() throws Exception {
        File refs = new File(dir, "refs");
        refs.mkdirs();
        // Written before RoutesSupport is built so it sits beside point.json when the references
        // are created: operation 7 for 15000 with parcel box 1007 in cell 5 and one cart item.
        RoutesSupport.write(refs, "postamatClientSaleOrIssueOperations.json",
                "{\"operations\":[{\"operationId\":7,\"amountSum\":15000,\"parcelOperations\":[{\"parcelBoxId\":1007,\"cellId\":5,\"door\":"
                        + DOOR + "}],\"cart\":{\"items\":[" + ITEM + "]}}]}");
        app = new RoutesSupport(dir, "{\"id\":12}");

        Properties conf = new Properties();
        conf.setProperty("type", "emulator");
        Locker locker = LockerFactory.create(conf);
        // Started through app so close interrupts these threads after each test.
        app.start(locker.getThreads());
        Job job = locker.getJob();
        PosHandle posHandle = PosFactory.createDevice(RoutesSupport.write(dir, "pos.properties", "type=emulator\n"), new File(dir, "pos"));
        app.start(posHandle.getWorkerThreads());
        PosDevice pos = posHandle.getPos();
        // The PIN code storage and document number generator are passed to no handler here, only
        // to Services; job and dataStorage are registered there as well as handed to the
        // constructors below.
        Services.register(job);
        Services.register(app.dataStorage);
        Services.register(new PinCodeStorage(new File(dir, "pincodes"), 60));
        // Document numbers are kept under txn and take their point id supplier from the
        // references.
        Services.register(new DocumentNumberGenerator(new File(dir, "txn"), new PointIdSupplier(app.references)));
        PaymentModule paymentModule = new PaymentModule(pos, null, null, app.webServer);

        app.router.register(LuggageRoutes.BASE, new LuggageHandler(app.webApp, paymentModule, app.webServer));
        app.router.register(RentRoutes.BASE, new RentCourierHandler(app.webApp, app.webServer, job, app.dataStorage));
        app.router.register("/obvarel/local/app/locker/showcase", new ShowcaseBuyClientHandler(
                app.webApp, app.webServer, app.references, job, paymentModule, new TransactionLog(new File(dir, "tslog")), app.dataStorage));
        app.router.register("/obvarel/local/system/device/locker", new LockerStatusHandler(app.webServer, job, app.references));
        app.router.register("/obvarel/local/locker/tracking", new TrackingHandler(app.webServer, app.dataStorage));
        // Waits up to five seconds (50 polls of 100 ms) for the POS emulator to report ok; setup
        // goes on even if it never does.
        for (int i = 0; i < 50 && !pos.isOk(); i++) {
            Thread.sleep(100);
        }
    }

    @AfterEach
    void tearDown() {
        app.close();
    }

    @Test
    void luggageIsPaidThenItsDoorOpensWithAPinCode() throws Exception {
        // The create call answers 0 at once; the door-open result then arrives as a push on the
        // luggage locker url with data 0, and one packet with door 5 and a PIN code reaches the
        // queue.
        UUID client = app.open("luggageClient");
        assertEquals(0, app.post(LuggageRoutes.CREATE, client, "{\"phone\":\"+70000000000\",\"idTimeRateTariff\":3,"
                + "\"size\":{\"id\":1,\"width\":300,\"height\":400},\"door\":" + DOOR
                + ",\"invoice\":{\"sum\":15000,\"hours\":24,\"product\":{\"id\":1,\"name\":\"Storage\",\"taxId\":6,\"subjectType\":4}}}").getCode());

        String opened = app.awaitPush("/obvarel/local/app/locker/luggage/locker");
        assertNotNull(opened);
        assertTrue(opened.contains("\"data\":0"), opened);
        String queued = app.awaitQueued(1);
        assertTrue(queued.contains("\"idPostamatCellDoor\":5") && queued.contains("\"pinCode\""), queued);
    }

    @Test
    void rentClientActionOpensTheDoorAndIsQueued() throws Exception {
        UUID courier = app.open("rentCourier");
        assertEquals(0, app.post("/obvarel/local/app/locker/rent/action", courier,
                "{\"subject\":0,\"type\":1,\"operationId\":4711,\"door\":" + DOOR + "}").getCode());

        // The queued packet carries operation id 4711 and the courier's session id.
        String queued = app.awaitQueued(1);
        assertTrue(queued.contains("\"id\":4711") && queued.contains(courier.toString()), queued);
    }

    @Test
    void showcaseOperationIsBoughtAndItsCellOpened() throws Exception {
        // The showcase lists the one operation from the references; buying it opens its cell and
        // queues two packets, which together name operation 7 and parcel box 1007.
        UUID client = app.open("deliveryClient");
        assertEquals(1, ((PostamatClientSaleOrIssueOperationsDto) app.get("/obvarel/local/app/locker/showcase/get", client).getData())
                .getOperations().size());
        assertEquals(0, app.post("/obvarel/local/app/locker/showcase/buy", client, "{\"operationId\":7}").getCode());

        String doors = app.awaitPush("/obvarel/local/app/locker/showcase/locker");
        assertNotNull(doors);
        String queued = app.awaitQueued(2);
        assertTrue(queued.contains("\"operationId\":7") && queued.contains("1007"), queued);
    }

    @Test
    void paidShowcaseOperationIsNotSoldAgain() throws Exception {
        UUID client = app.open("deliveryClient");
        assertEquals(0, app.post("/obvarel/local/app/locker/showcase/buy", client, "{\"operationId\":7}").getCode());
        assertNotNull(app.awaitPush("/obvarel/local/app/locker/showcase/locker"));

        // Once bought, operation 7 leaves the showcase list and a second buy answers
        // WRONG_SALE_ID.
        assertEquals(0, ((PostamatClientSaleOrIssueOperationsDto) app.get("/obvarel/local/app/locker/showcase/get", client).getData())
                .getOperations().size());
        assertEquals(WebResponse.WRONG_SALE_ID.getCode(),
                app.post("/obvarel/local/app/locker/showcase/buy", client, "{\"operationId\":7}").getCode());
    }

    @Test
    void trackingRecordIsQueued() throws Exception {
        // Tracking needs no session, so the call sends no session header.
        assertEquals(0, app.post("/obvarel/local/locker/tracking/track", null,
                "{\"cellDoorId\":150,\"action\":1,\"items\":[]}").getCode());
        assertTrue(app.awaitQueued(1).contains("\"cellDoorId\":150"));
    }

    @Test
    void lockerStatusFollowsTheControllerReport() throws Exception {
        // The test waits for the first status push before reading the route, which then holds one
        // entry.
        assertNotNull(app.awaitPush("/obvarel/local/system/device/locker/status"));
        Collection<?> status = (Collection<?>) app.get("/obvarel/local/system/device/locker/status", null).getData();
        assertEquals(1, status.size());
    }
}
