/*
 * Builds the client through ClientFactory from connector.properties and servers.properties in a
 * temporary directory, then checks each API call against HttpServer instances on 127.0.0.1.
 * startServer records every request in calls and answers from the replies map keyed by path,
 * adding the origin, reference version and state headers only for a marked server. Reply bodies
 * are set in replies() before each test, and a test may add more before it calls. The last two
 * tests start unmarked servers to check how the client moves between servers and what happens when
 * none of them is accepted.
 */
package pro.obvarel.client.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.ClientFactory;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.ReferencesDto;
import pro.obvarel.model.point.postamat.operation.dto.PostamatClientOperationDto;
import pro.obvarel.model.point.upload.UploadCommandFile;
import pro.obvarel.model2.sale.payment.sbp.SbpInitDto;
import pro.obvarel.model2.sale.payment.sbp.api.SbpInitRequestDto;
import pro.obvarel.model2.sale.payment.sbp.api.SbpInitResponseDto;
import pro.obvarel.model2.sale.payment.sbp.api.SbpStatusRequestDto;
import pro.obvarel.model2.sale.payment.sbp.api.SbpStatusResponseDto;

/**
 * The client as ClientFactory builds it from conf files, against a server on 127.0.0.1.
 */
class RestClientTest {

    /** method, path with query, request body and headers of each call */
    record Call(String method, String uri, String body, Map<String, List<String>> headers) {
    }

    /**
     * Handler threads append while test methods read, so a thread-safe list is used.
     */
    private final List<Call> calls = new CopyOnWriteArrayList<>();
    /** path -> status and body; every reply carries Obvarel-Origin unless the server is "foreign" */
    private final Map<String, Object[]> replies = new ConcurrentHashMap<>();
    /**
     * Every server started is kept here so stop() can shut all of them down, including the extra
     * ones in the fallback test.
     */
    private final List<HttpServer> servers = new ArrayList<>();

    @TempDir
    Path conf;

    /**
     * Returns the base URL without a trailing slash; a false marked makes the server answer
     * normally but without the Obvarel headers.
     */
    private String startServer(boolean marked) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            calls.add(new Call(exchange.getRequestMethod(), exchange.getRequestURI().toString(), body, exchange.getRequestHeaders()));
            // The lookup uses the path without the query, so "?version=5&" still finds the
            // references reply; an unknown path gets 200 with an empty body.
            Object[] reply = replies.getOrDefault(exchange.getRequestURI().getPath(), new Object[]{200, ""});
            if (marked) {
                exchange.getResponseHeaders().add("Obvarel-Origin", "api");
                exchange.getResponseHeaders().add("Obvarel-Reference-Version", "9");
                exchange.getResponseHeaders().add("Obvarel-State", "1");
            }
            // An empty body is sent with length -1, meaning no body at all rather than zero bytes.
            byte[] bytes = ((String) reply[1]).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders((Integer) reply[0], bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        servers.add(server);
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Servers are numbered from server.0 in argument order, which sets the order the client tries
     * them in at first.
     */
    private BoxBotClient createClient(String... urls) throws Exception {
        Files.writeString(conf.resolve("connector.properties"), "type=rest\npoint=7\napiKey=secret\n");
        StringBuilder sb = new StringBuilder("timeout=60\n");
        for (int i = 0; i < urls.length; i++) {
            sb.append("server.").append(i).append('=').append(urls[i]).append('\n');
        }
        Files.writeString(conf.resolve("servers.properties"), sb.toString());
        // The version supplier 5 and instance id "instance-1" reappear as the version query
        // parameter and as the version and instance headers checked below.
        return ClientFactory.createClient(conf.toFile(), null, () -> 5L, () -> "instance-1");
    }

    @BeforeEach
    void replies() {
        // These replies are reset before each test because the map is an instance field and JUnit
        // creates a new instance per test.
        replies.put("/v2/auth/online/common/references/profile",
                new Object[]{200, "{\"version\":9,\"commands\":{\"commands\":[{\"id\":3,\"type\":10}]}}"});
        replies.put("/v2/auth/online/postamat/client/orders/get-by/pincode",
                new Object[]{200, "{\"operationId\":11,\"amountSum\":15000}"});
        replies.put("/v2/auth/online/sbp/init", new Object[]{200,
                "{\"sbpOperation\":{\"profileId\":4,\"sum\":15000,\"txnId\":77,\"qrId\":\"q1\",\"qrValue\":\"https://qr\"}}"});
        replies.put("/v2/auth/online/sbp/check-state", new Object[]{200, "{\"status\":\"InProcess\"}"});
    }

    @AfterEach
    void stop() {
        servers.forEach(s -> s.stop(0));
    }

    @Test
    void fetchesReferencesWithPointHeadersAndReportsVersionAndState() throws Exception {
        BoxBotClient client = createClient(startServer(true));
        List<Long> versions = new ArrayList<>();
        List<Boolean> blocked = new ArrayList<>();
        client.addVersionListener(versions::add);
        client.addStatusListener(status -> blocked.add(status.isBlocked()));

        ServerResult<ReferencesDto> result = client.getServerApi().fetchReferences();

        assertTrue(result.isSuccess());
        assertEquals(9, result.getData().getVersion());
        assertEquals(3, result.getData().getCommands().getCommands().get(0).getId());
        Call call = calls.get(0);
        assertEquals("GET", call.method());
        // Query parameters are each followed by '&', so even a single parameter ends with one.
        assertEquals("/v2/auth/online/common/references/profile?version=5&", call.uri());
        // The point id and API key from connector.properties travel as request headers on each
        // call.
        assertEquals(List.of("7"), call.headers().get("Obvarel-point-id"));
        assertEquals(List.of("secret"), call.headers().get("Obvarel-api-key"));
        assertEquals(List.of("5"), call.headers().get("Obvarel-reference-version"));
        assertEquals(List.of("instance-1"), call.headers().get("Obvarel-instance-id"));
        // The version listener is called twice, and both calls carry 9, the value in both the
        // reply header and the reply body.
        assertEquals(List.of(9L, 9L), versions);
        // The server sends Obvarel-State 1, and the status listener receives exactly one status,
        // which reports blocked.
        assertEquals(List.of(true), blocked);
    }

    @Test
    void findsOrderByPinCode() throws Exception {
        BoxBotClient client = createClient(startServer(true));

        ServerResult<PostamatClientOperationDto> result = client.getPostamatController().findOperationByCode("123456");

        assertEquals(11, result.getData().getOperationId());
        // The pin code is passed as a query parameter of a GET, not in a body.
        assertEquals("/v2/auth/online/postamat/client/orders/get-by/pincode?pincode=123456&", calls.get(0).uri());
    }

    @Test
    void initialisesAndChecksSbpPayment() throws Exception {
        BoxBotClient client = createClient(startServer(true));

        SbpInitResponseDto init = client.getSbpClient()
                .initSbpPayment(new SbpInitRequestDto(new SbpInitDto(4, 15000, 77, "order"))).getData();
        SbpStatusResponseDto status = client.getSbpClient()
                .getSbpStatus(new SbpStatusRequestDto(init.getSbpOperation())).getData();

        assertEquals("PUT", calls.get(0).method());
        assertEquals("/v2/auth/online/sbp/init", calls.get(0).uri());
        // The sent JSON has a space after each colon, so the expected text includes it.
        assertTrue(calls.get(0).body().contains("\"profileId\": 4"), calls.get(0).body());
        // The status check is a POST carrying the qrId taken from the init reply, so the second
        // call depends on the first.
        assertEquals("POST", calls.get(1).method());
        assertTrue(calls.get(1).body().contains("\"qrId\": \"q1\""), calls.get(1).body());
        // The "InProcess" status from the check-state reply is not a final status.
        assertFalse(status.getStatus().isFinalStatus());
    }

    @Test
    void uploadsCommandFileAsMultipart() throws Exception {
        BoxBotClient client = createClient(startServer(true));
        File file = conf.resolve("logs.txt").toFile();
        Files.writeString(file.toPath(), "log line");

        assertTrue(client.getPointOperations().sendPointOperation(new UploadCommandFile(file, 42)).isSuccess());

        Call call = calls.get(0);
        assertEquals("POST", call.method());
        // The UploadCommandFile's number 42 becomes the idCommandQueue query parameter.
        assertEquals("/v2/auth/online/file/upload/command-file?idCommandQueue=42&", call.uri());
        // The multipart body carries both the file name and the file's contents.
        assertTrue(call.body().contains("filename=\"logs.txt\"") && call.body().contains("log line"), call.body());
    }

    @Test
    void errorEnvelopeIsReturnedAsFailedResult() throws Exception {
        BoxBotClient client = createClient(startServer(true));
        // Added after the server starts; this is safe because the handler reads the concurrent map
        // on every request.
        replies.put("/v2/auth/online/common/check", new Object[]{403, "{\"code\":2,\"description\":\"Denied\"}"});

        ServerResult<Void> result = client.getServerApi().ping();

        assertFalse(result.isSuccess());
        // The failed result's code comes from the JSON error body (2), not from the HTTP status
        // 403.
        assertEquals(2, result.getCode());
    }

    @Test
    void replyWithoutOriginMarkMovesToNextServer() throws Exception {
        // The unmarked server comes first in servers.properties, so the first ping reaches it
        // before the marked one.
        BoxBotClient client = createClient(startServer(false), startServer(true));

        assertTrue(client.getServerApi().ping().isSuccess());
        // Two calls: one to the unmarked server, whose reply is rejected, and one to the marked
        // server, which succeeds.
        assertEquals(2, calls.size());
        // the failed server now has more errors, so the next request starts with the other one
        assertTrue(client.getServerApi().ping().isSuccess());
        // Only one more call is recorded, so the second ping went straight to the marked server.
        assertEquals(3, calls.size());
    }

    @Test
    void noServerAnsweringThrows() throws Exception {
        BoxBotClient client = createClient(startServer(false));

        // With only an unmarked server configured, no reply is accepted and the client throws
        // instead of returning a failed result.
        assertThrows(ObvarelServiceException.class, () -> client.getServerApi().ping());
    }
}
