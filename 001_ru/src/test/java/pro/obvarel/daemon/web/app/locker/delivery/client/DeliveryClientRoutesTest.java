package pro.obvarel.daemon.web.app.locker.delivery.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pro.obvarel.daemon.module.payment.PaymentModule;
import pro.obvarel.daemon.references.ReferencesStorage;
import pro.obvarel.daemon.web.ApiPaths.SessionRoutes;
import pro.obvarel.daemon.web.app.SessionHolderImpl;
import pro.obvarel.daemon.web.app.locker.delivery.AppReferenceExtractor;
import pro.obvarel.daemon.web.app.locker.delivery.OperationFilter;
import pro.obvarel.daemon.web.core.session.SessionControlHandler;
import pro.obvarel.daemon.webserver.UrlDispatcher;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.handler.HandlerRegistry;
import pro.obvarel.daemon.webserver.handler.WebResponse;
import pro.obvarel.storage.impl.JsonStorage;

import ru.torteza.locker2.Job;
import ru.torteza.locker2.Locker;
import ru.torteza.locker2.LockerFactory;
import ru.torteza.pos.PosFactory;

/**
 * Parcel pickup by code, registered as ObvarelApplication does with local references, on the
 * emulated locker.
 */
class DeliveryClientRoutesTest {
    private static final String ORDER_GET = "/obvarel/local/app/locker/delivery/order/get";

    @TempDir
    File dir;

    private WebServer webServer;
    private Locker locker;
    private UrlDispatcher dispatcher;
    private File queue;

    private static String operation(long id, String code, long amountSum) {
        return "{\"operationId\":" + id + ",\"postOperationId\":" + (id + 100) + ",\"codeSha256\":\"" + DigestUtils.sha256Hex(code)
                + "\",\"amountSum\":" + amountSum + ",\"parcelOperations\":[{\"parcelBoxId\":" + (id + 1000)
                + ",\"cellId\":5,\"door\":{\"doorContacts\":{\"controllerNumber\":0,\"lineNumber\":" + id + "}}}]}";
    }

    @BeforeEach
    void setUp() throws Exception {
        File refs = new File(dir, "refs");
        refs.mkdirs();
        Files.writeString(new File(refs, "point.json").toPath(), "{\"id\":12}", StandardCharsets.UTF_8);
        Files.writeString(new File(refs, "postamatClientOperations.json").toPath(),
                "{\"operations\":[" + operation(1, "123456", 0) + "," + operation(2, "654321", 5000) + "]}", StandardCharsets.UTF_8);
        queue = new File(dir, "queue");
        queue.mkdirs();
        JsonStorage dataStorage = new JsonStorage(queue);

        Properties conf = new Properties();
        conf.setProperty("type", "emulator");
        locker = LockerFactory.create(conf);
        locker.getThreads().forEach(Thread::start);
        Job job = locker.getJob();

        HandlerRegistry router = new HandlerRegistry();
        webServer = new WebServer(7171, router);
        ReferencesStorage references = new ReferencesStorage(webServer, refs);
        SessionHolderImpl webApp = new SessionHolderImpl(references);
        router.register(SessionRoutes.OPEN, new SessionControlHandler(webApp, webServer));
        PaymentModule paymentModule = new PaymentModule(
                PosFactory.createDevice(new File(dir, "pos.properties"), dir).getPos(), null, null, webServer);
        TransactionLog tsLog = new TransactionLog(new File(dir, "tslog"));
        router.register("/obvarel/local/app/locker/delivery", new DeliveryClientHandler(webApp, webServer, references, job,
                tsLog, dataStorage, paymentModule, new AppReferenceExtractor(references, new OperationFilter(tsLog))));
        dispatcher = new UrlDispatcher(router);
    }

    @AfterEach
    void tearDown() {
        locker.getThreads().forEach(Thread::interrupt);
        webServer.stop();
    }

    private WebResponse<?> call(String method, String path, UUID session, Map<String, String> params, String body) {
        Map<String, String> headers = new HashMap<>();
        if (session != null) {
            headers.put(UrlDispatcher.SESSION_HEADER, session.toString());
        }
        return dispatcher.dispatch(method, path, headers, params, body);
    }

    private int queued() {
        return (int) Arrays.stream(queue.list()).filter(f -> f.endsWith(".json")).count();
    }

    @Test
    void orderByCodeOpensItsCells() {
        UUID client = (UUID) call("POST", "/obvarel/local/app/session/open", null, new HashMap<>(),
                "{\"sessionType\":\"deliveryClient\"}").getData();

        WebResponse<?> order = call("GET", ORDER_GET, client, Map.of("type", "0", "code", "123456"), null);
        assertEquals(0, order.getCode());
        assertTrue(order.getData() instanceof ClientOpenDoors);
        assertEquals(1, queued());

        // unpaid order and unknown code
        assertEquals(121, call("GET", ORDER_GET, client, Map.of("type", "0", "code", "654321"), null).getCode());
        assertEquals(120, call("GET", ORDER_GET, client, Map.of("type", "0", "code", "000000"), null).getCode());
    }
}
