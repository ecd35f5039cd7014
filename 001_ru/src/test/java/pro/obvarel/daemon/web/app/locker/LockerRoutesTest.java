/*
 * Builds the locker route stack by hand over a temporary directory: references with a static key,
 * a JSON storage queue, the emulated locker, and the delivery load, courier, cell problem, remote
 * session, remote courier and personal locker handlers on one registry. Tests open local or remote
 * sessions of various types, post to the routes through the dispatcher, and check answer codes and
 * counts of .json files in the queue directory taken right after each call returns.
 */
package pro.obvarel.daemon.web.app.locker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pro.obvarel.daemon.references.ReferencesStorage;
import pro.obvarel.daemon.web.ApiPaths.DeliveryRoutes;
import pro.obvarel.daemon.web.ApiPaths.SessionRoutes;
import pro.obvarel.daemon.web.app.SessionHolderImpl;
import pro.obvarel.daemon.web.app.locker.delivery.courier.CourierHandler;
import pro.obvarel.daemon.web.app.locker.delivery.load.LoadHandler;
import pro.obvarel.daemon.web.app.locker.pacs.PacsHandler;
import pro.obvarel.daemon.web.core.session.SessionControlHandler;
import pro.obvarel.daemon.web.remote.app.staff.RemoteCourierHandler;
import pro.obvarel.daemon.web.remote.session.RemoteSessionOpenHandler;
import pro.obvarel.daemon.webserver.UrlDispatcher;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.handler.HandlerRegistry;
import pro.obvarel.daemon.webserver.handler.WebResponse;
import pro.obvarel.storage.impl.JsonStorage;

import ru.torteza.locker2.Job;
import ru.torteza.locker2.Locker;
import ru.torteza.locker2.LockerFactory;

/**
 * Locker routes registered as ObvarelApplication does, on the emulated locker, called through the
 * HTTP dispatcher.
 */
class LockerRoutesTest {
    /**
     * Written into point.json as the point's static key and sent again in the body of the remote
     * session open request.
     */
    private static final UUID STATIC_KEY = UUID.fromString("1b07c6f9-a3dd-40b0-90c5-9bf89e34a7e6");
    private static final String DOOR = "{\"doorContacts\":{\"controllerNumber\":0,\"lineNumber\":3}}";

    @TempDir
    File dir;

    private WebServer webServer;
    private Locker locker;
    private UrlDispatcher dispatcher;
    private File queue;

    @BeforeEach
    void setUp() throws Exception {
        File refs = new File(dir, "refs");
        refs.mkdirs();
        Files.writeString(new File(refs, "point.json").toPath(),
                "{\"id\":12,\"staticKey\":\"" + STATIC_KEY + "\",\"dynamicKeyRequire\":false}", StandardCharsets.UTF_8);
        queue = new File(dir, "queue");
        queue.mkdirs();
        JsonStorage dataStorage = new JsonStorage(queue);

        Properties conf = new Properties();
        conf.setProperty("type", "emulator");
        locker = LockerFactory.create(conf);
        // Locker threads are started here without being made daemons; tearDown interrupts them.
        locker.getThreads().forEach(Thread::start);
        Job job = locker.getJob();

        HandlerRegistry router = new HandlerRegistry();
        webServer = new WebServer(7171, router);
        ReferencesStorage references = new ReferencesStorage(webServer, refs);
        SessionHolderImpl webApp = new SessionHolderImpl(references);
        router.register(SessionRoutes.OPEN, new SessionControlHandler(webApp, webServer));
        router.register(DeliveryRoutes.BASE, new LoadHandler(webApp, webServer, job, dataStorage));
        router.register("/obvarel/local/app/locker/courier", new CourierHandler(webApp, webServer, job, dataStorage));
        // Registered on the bare /obvarel/local/app/locker prefix; the cell problem test posts to
        // its cell/problem path.
        router.register("/obvarel/local/app/locker", new CellProblemHandler(webApp, webServer, dataStorage));
        router.register("/obvarel/remote/session/v1/open", new RemoteSessionOpenHandler(webApp, webServer, references));
        router.register("/obvarel/remote/app/locker/delivery/courier", new RemoteCourierHandler(webApp, webServer, references, job));
        router.register(PacsHandler.route, new PacsHandler(webApp, webServer, job, dataStorage));
        // Tests call routes through this dispatcher directly, with no HTTP connection.
        dispatcher = new UrlDispatcher(router);
    }

    @AfterEach
    void tearDown() {
        locker.getThreads().forEach(Thread::interrupt);
        webServer.stop();
    }

    /**
     * Posts with empty query parameters; the session, when given, travels in the dispatcher's
     * session header.
     */
    private WebResponse<?> post(String path, UUID session, String body) {
        Map<String, String> headers = new HashMap<>();
        if (session != null) {
            headers.put(UrlDispatcher.SESSION_HEADER, session.toString());
        }
        return dispatcher.dispatch("POST", path, headers, new HashMap<>(), body);
    }

    private UUID open(String type) {
        return (UUID) post("/obvarel/local/app/session/open", null, "{\"sessionType\":\"" + type + "\"}").getData();
    }

    /**
     * Counts every .json file in the queue, empty ones included, with no waiting, so each
     * assertion compares counts taken right after a call returns.
     */
    private int queued() {
        String[] files = queue.list();
        return files == null ? 0 : (int) java.util.Arrays.stream(files).filter(f -> f.endsWith(".json")).count();
    }

    @Test
    void courierOpensCellAndReportsProblem() {
        UUID courier = open("deliveryCourier");
        // A courier session opens the cell through the courier route and gets 0.
        assertEquals(0, post("/obvarel/local/app/locker/courier/open-cell", courier, DOOR).getCode());
        // the load form belongs to anonymous delivery and self checkout sessions
        assertEquals(104, post(DeliveryRoutes.OPEN_CELL, courier, DOOR).getCode());

        int before = queued();
        // A defective-door report for cell door 5 must add at least one packet to the queue.
        assertEquals(0, post("/obvarel/local/app/locker/cell/problem", courier, "{\"cellDoorId\":5,\"doorDefective\":true}").getCode());
        assertTrue(queued() > before);
    }

    @Test
    void loadFormOpensCellForAnonymousDelivery() {
        // An anonymous delivery session may use the load form that refused the courier with 104.
        UUID anonymous = open("deliveryAnonymous");
        assertEquals(0, post(DeliveryRoutes.OPEN_CELL, anonymous, DOOR).getCode());
    }

    @Test
    void remoteCourierOpensCell() {
        // The remote open takes the static key in the body instead of a session header and returns
        // the new session id.
        UUID courier = (UUID) post("/obvarel/remote/session/v1/open", null,
                "{\"staticKey\":\"" + STATIC_KEY + "\",\"sessionType\":\"deliveryCourier\"}").getData();
        assertEquals(0, post("/obvarel/remote/app/locker/delivery/courier/open-cell", courier, DOOR).getCode());
    }

    @Test
    void personalLockerOpensAndFinishes() {
        UUID client = open("personalLocker");
        // A fresh random operation id ties the open and finish calls together; the pair must add
        // exactly two packets.
        UUID operation = UUID.randomUUID();
        int before = queued();
        assertEquals(0, post(PacsHandler.openPath, client, "{\"operationId\":\"" + operation + "\",\"door\":" + DOOR + "}").getCode());
        assertEquals(0, post(PacsHandler.finishPath, client, "{\"operationId\":\"" + operation + "\"}").getCode());
        assertEquals(before + 2, queued());
    }
}
