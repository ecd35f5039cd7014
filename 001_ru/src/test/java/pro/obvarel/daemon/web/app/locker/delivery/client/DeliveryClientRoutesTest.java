/*
 * Exercises the delivery order lookup by pickup code, with DeliveryClientHandler registered in
 * each test on either local references or an online lookup against a local HTTP server. setUp
 * writes point.json and two client operations, starts the emulated locker, and builds the web
 * server, references, session holder, POS-backed payment module, transaction log and dispatcher;
 * the delivery route itself is added later through registerDelivery. Each test opens a
 * deliveryClient session, asks for an order by code and checks the answer code and how many packet
 * files reached the queue.
 */
package pro.obvarel.daemon.web.app.locker.delivery.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pro.obvarel.client.ClientFactory;
import pro.obvarel.daemon.module.payment.PaymentModule;
import pro.obvarel.daemon.references.ReferencesStorage;
import pro.obvarel.daemon.web.ApiPaths.SessionRoutes;
import pro.obvarel.daemon.web.app.SessionHolderImpl;
import pro.obvarel.daemon.web.app.locker.delivery.AppReferenceExtractor;
import pro.obvarel.daemon.web.app.locker.delivery.OnlineReferenceExtractor;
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
    /**
     * Order lookup path; tests pass type 0 and the code as query parameters.
     */
    private static final String ORDER_GET = "/obvarel/local/app/locker/delivery/order/get";

    @TempDir
    File dir;

    private WebServer webServer;
    private Locker locker;
    private UrlDispatcher dispatcher;
    private File queue;
    private HandlerRegistry router;
    private SessionHolderImpl webApp;
    private ReferencesStorage references;
    private Job job;
    private TransactionLog tsLog;
    private JsonStorage dataStorage;
    private PaymentModule paymentModule;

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
        // Operation 1 has code 123456 and amountSum 0; operation 2 has code 654321 and amountSum
        // 5000, the unpaid order in the first test.
        Files.writeString(new File(refs, "postamatClientOperations.json").toPath(),
                "{\"operations\":[" + operation(1, "123456", 0) + "," + operation(2, "654321", 5000) + "]}", StandardCharsets.UTF_8);
        queue = new File(dir, "queue");
        queue.mkdirs();
        dataStorage = new JsonStorage(queue);

        Properties conf = new Properties();
        conf.setProperty("type", "emulator");
        locker = LockerFactory.create(conf);
        locker.getThreads().forEach(Thread::start);
        job = locker.getJob();

        router = new HandlerRegistry();
        webServer = new WebServer(7171, router);
        references = new ReferencesStorage(webServer, refs);
        webApp = new SessionHolderImpl(references);
        router.register(SessionRoutes.OPEN, new SessionControlHandler(webApp, webServer));
        paymentModule = new PaymentModule(
                PosFactory.createDevice(new File(dir, "pos.properties"), dir).getPos(), null, null, webServer);
        tsLog = new TransactionLog(new File(dir, "tslog"));
        dispatcher = new UrlDispatcher(router);
    }

    /** The delivery route as ObvarelApplication registers it, with the search that process.delivery.search picks. */
    private void registerDelivery(OperationLookup lookup) {
        // Registered per test rather than in setUp, since each test chooses its lookup; it must
        // happen before any delivery route is called.
        router.register("/obvarel/local/app/locker/delivery", new DeliveryClientHandler(webApp, webServer, references, job,
                tsLog, dataStorage, paymentModule, lookup));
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
        // Counts .json files right after a call; queue.list() is not null because setUp created
        // the directory.
        return (int) Arrays.stream(queue.list()).filter(f -> f.endsWith(".json")).count();
    }

    @Test
    void orderByCodeOpensItsCells() {
        // Local lookup: operations come from postamatClientOperations.json, passed through an
        // OperationFilter over the same transaction log the handler is given.
        registerDelivery(new AppReferenceExtractor(references, new OperationFilter(tsLog)));
        UUID client = (UUID) call("POST", "/obvarel/local/app/session/open", null, new HashMap<>(),
                "{\"sessionType\":\"deliveryClient\"}").getData();

        // Code 123456 matches operation 1 by its hash and, with amountSum 0, opens its doors at
        // once: the data is ClientOpenDoors and one packet is queued.
        WebResponse<?> order = call("GET", ORDER_GET, client, Map.of("type", "0", "code", "123456"), null);
        assertEquals(0, order.getCode());
        assertTrue(order.getData() instanceof ClientOpenDoors);
        assertEquals(1, queued());

        // unpaid order and unknown code
        assertEquals(121, call("GET", ORDER_GET, client, Map.of("type", "0", "code", "654321"), null).getCode());
        assertEquals(120, call("GET", ORDER_GET, client, Map.of("type", "0", "code", "000000"), null).getCode());
    }

    @Test
    void onlineOrderOpensItsCellsOnce() throws Exception {
        // Loopback HTTP server on a free port, as port 0 lets the system pick; every request goes
        // to the context below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every lookup gets operation 1 with code 111111 and nothing to pay.
            answer(exchange, 200, operation(1, "111111", 0));
        });
        server.start();
        try {
            UUID client = openOnlineSession(server);

            // The first request opens the cells and queues one packet; the second, though the
            // server returns the same operation, answers 120, the code seen above for an unknown
            // code, and the queue stays at one file.
            assertEquals(0, call("GET", ORDER_GET, client, Map.of("type", "0", "code", "111111"), null).getCode());
            // the box was handed out: the same order is not opened again
            assertEquals(120, call("GET", ORDER_GET, client, Map.of("type", "0", "code", "111111"), null).getCode());
            assertEquals(1, queued());
        } finally {
            server.stop(0);
        }
    }

    @Test
    void failedOnlineLookupLeavesTheSessionUsable() throws Exception {
        // Counts requests so only the first gets a 500.
        AtomicInteger calls = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // the first lookup fails on the server, the next one finds the order
            if (calls.getAndIncrement() == 0) {
                answer(exchange, 500, "{}");
            } else {
                answer(exchange, 200, operation(1, "111111", 0));
            }
        });
        server.start();
        try {
            UUID client = openOnlineSession(server);

            // The failed lookup answers with some non-zero code; the next call on the same session
            // must then succeed.
            assertTrue(call("GET", ORDER_GET, client, Map.of("type", "0", "code", "111111"), null).getCode() != 0);
            assertEquals(0, call("GET", ORDER_GET, client, Map.of("type", "0", "code", "111111"), null).getCode());
        } finally {
            server.stop(0);
        }
    }

    /** Points the daemon's client at the local server and opens a client session on the online lookup. */
    private UUID openOnlineSession(HttpServer server) throws Exception {
        // connector.properties and servers.properties go into dir, the directory handed to
        // ClientFactory.createClient; server.0 points at the local server's port with timeout 60.
        Files.writeString(new File(dir, "connector.properties").toPath(), "type=rest\npoint=12\napiKey=key\n");
        Files.writeString(new File(dir, "servers.properties").toPath(),
                "timeout=60\nserver.0=http://127.0.0.1:" + server.getAddress().getPort() + "\n");
        registerDelivery(new OnlineReferenceExtractor(
                ClientFactory.createClient(dir, null, () -> 5L, () -> "instance-1"), new OperationFilter(tsLog)));
        // The session is opened after the delivery route is registered, so it runs on the online
        // lookup.
        return (UUID) call("POST", "/obvarel/local/app/session/open", null, new HashMap<>(),
                "{\"sessionType\":\"deliveryClient\"}").getData();
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        // Each answer carries an Obvarel-Origin: api header; the body length is sent with the
        // headers before the body is written, and close ends the exchange.
        exchange.getResponseHeaders().add("Obvarel-Origin", "api");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
