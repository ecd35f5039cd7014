/*
 * Exercises the web server at three levels: UrlDispatcher and WebSocketRequestHandler alone on
 * Netty EmbeddedChannels, the push queue with embedded channels as clients, and a started server
 * reached by the JDK HttpClient over loopback. setUp registers a SystemHandler backed by a Machine
 * whose listener collects every status, so a route's effect is checked by the last status
 * recorded. Request errors are checked by HTTP status and by the resultCode in the JSON body.
 */
package pro.obvarel.daemon.webserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.http.DefaultFullHttpRequest;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pro.obvarel.daemon.app.machine.Machine;
import pro.obvarel.daemon.app.machine.MachineStatus;
import pro.obvarel.daemon.web.ApiPaths.DeviceRoutes;
import pro.obvarel.daemon.web.core.system.SystemHandler;
import pro.obvarel.daemon.webserver.handler.HandlerRegistry;
import pro.obvarel.storage.impl.JsonStorage;
import ru.ralriro.model.hardware.DeviceState;

/**
 * The HTTP and WebSocket sides of the web server, with the system handler registered as
 * ObvarelApplication does.
 */
class WebServerDispatchTest {
    @TempDir
    File dir;

    /**
     * One registry shared by the dispatcher channels, the WebSocket handler and the started server
     * in the last test, each with the system handler from setUp.
     */
    private final HandlerRegistry router = new HandlerRegistry();
    /**
     * Listener calls can come from server threads, so a copy-on-write list lets the test read the
     * latest status while they add.
     */
    private final List<MachineStatus> statuses = new CopyOnWriteArrayList<>();
    private WebServer webServer;

    @BeforeEach
    void setUp() {
        webServer = new WebServer(7171, router);
        Machine machine = new Machine();
        // Every status change of the machine is appended, and the tests read the last one.
        machine.addListener(statuses::add);
        router.register(SystemHandler.basePath, new SystemHandler(webServer, machine, new JsonStorage(dir)));
    }

    @AfterEach
    void tearDown() {
        webServer.stop();
    }

    /**
     * Runs one request through a UrlDispatcher on an EmbeddedChannel, with no socket, and reads
     * back the response it wrote; the content type header is set only when given.
     */
    private FullHttpResponse http(HttpMethod method, String uri, String contentType, String body) {
        EmbeddedChannel channel = new EmbeddedChannel(new UrlDispatcher(router));
        FullHttpRequest request = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, method, uri,
                Unpooled.copiedBuffer(body, StandardCharsets.UTF_8));
        if (contentType != null) {
            request.headers().set(HttpHeaderNames.CONTENT_TYPE, contentType);
        }
        channel.writeInbound(request);
        // readOutbound returns what the dispatcher wrote during writeInbound, or null if it wrote
        // nothing.
        return channel.readOutbound();
    }

    @Test
    void postIsAnsweredAsJson() {
        FullHttpResponse response = http(HttpMethod.POST, "/obvarel/local/system/gui/attention/set", "application/json", "{}");
        assertEquals(200, response.status().code());
        assertTrue(response.content().toString(StandardCharsets.UTF_8).contains("\"resultCode\":0"));
        // Setting attention leaves the latest machine status with guiWarning true.
        assertEquals(Boolean.TRUE, statuses.get(statuses.size() - 1).getGuiWarning());
    }

    @Test
    void requestErrorsHaveTheirCodes() {
        // An unregistered root gives HTTP 403 with result code -2.
        assertEquals(403, http(HttpMethod.GET, "/obvarel/local/nothing", null, "").status().code());
        assertTrue(http(HttpMethod.GET, "/obvarel/local/nothing", null, "").content()
                .toString(StandardCharsets.UTF_8).contains("\"resultCode\":-2"));
        // A POST with text/plain gives result code -3, and a DELETE below gives -1.
        assertTrue(http(HttpMethod.POST, "/obvarel/local/system/gui/event", "text/plain", "x").content()
                .toString(StandardCharsets.UTF_8).contains("\"resultCode\":-3"));
        assertTrue(http(HttpMethod.DELETE, "/obvarel/local/system/gui/event", null, "").content()
                .toString(StandardCharsets.UTF_8).contains("\"resultCode\":-1"));
        // Malformed JSON gives HTTP 503, and an unknown path under a registered root gives 404.
        assertEquals(503, http(HttpMethod.POST, "/obvarel/local/system/gui/event", "application/json", "{bad").status().code());
        assertEquals(404, http(HttpMethod.GET, "/obvarel/local/system/unknown", null, "").status().code());
    }

    @Test
    void webSocketFrameReachesSend() {
        // The handler reads url and data from a text frame and hands the data to the route at that
        // url.
        EmbeddedChannel channel = new EmbeddedChannel(new WebSocketRequestHandler(router));
        channel.writeInbound(new TextWebSocketFrame("{\"url\":\"/obvarel/local/system/gui/status\",\"data\":{\"status\":11}}"));
        assertEquals(11, statuses.get(statuses.size() - 1).getGuiStatus().getStatus());
    }

    @Test
    void pushesReachTheConnectedClient() throws Exception {
        // Each test that starts a server uses its own port, 17171, 17172 or 17173.
        WebServer server = new WebServer(17171, new HandlerRegistry());
        PermanentMessageStore store = new PermanentMessageStore(server);
        server.addListener(store);
        server.start();
        try {
            // The state is stored before any client connects.
            store.addDeviceState(new DeviceState(2, 0));
            EmbeddedChannel client = new EmbeddedChannel();
            // a client that connects later gets the stored state replayed
            server.onConnected(client);
            TextWebSocketFrame frame = null;
            // Polls up to 100 × 20 ms = 2 s, since the frame is sent on the server's thread after
            // onConnected returns.
            for (int i = 0; i < 100 && frame == null; i++) {
                Thread.sleep(20);
                frame = client.readOutbound();
            }
            // The pushed JSON has a space after the colon, so the expected text keeps it.
            assertTrue(frame.text().contains("\"url\": \"/obvarel/local/system/device/status\""), frame.text());
        } finally {
            server.stop();
        }
    }

    @Test
    void earlierClientLeavingKeepsTheLaterOne() throws Exception {
        WebServer server = new WebServer(17173, new HandlerRegistry());
        server.start();
        try {
            EmbeddedChannel earlier = new EmbeddedChannel();
            EmbeddedChannel later = new EmbeddedChannel();
            server.onConnected(earlier);
            server.onConnected(later);
            // Dropping the earlier client must not drop the later one from delivery.
            server.onDisconnected(earlier);
            // A message enqueued after the disconnect still has to reach the later client.
            server.enqueue(new WebSocketMessage<>(DeviceRoutes.STATUS, new DeviceState(2, 0)));
            TextWebSocketFrame frame = null;
            for (int i = 0; i < 100 && frame == null; i++) {
                Thread.sleep(20);
                frame = later.readOutbound();
            }
            assertTrue(frame != null);
        } finally {
            server.stop();
        }
    }

    @Test
    void startedServerAnswersHttpAndWebSocket() throws Exception {
        WebServer server = new WebServer(17172, router);
        server.start();
        try {
            HttpClient client = HttpClient.newHttpClient();
            // A real HTTP request over loopback to the started server, with the JSON content type
            // the route needs.
            HttpResponse<String> response = client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:17172/obvarel/local/system/gui/attention/drop"))
                    .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString("{}")).build(),
                    HttpResponse.BodyHandlers.ofString());
            assertEquals(200, response.statusCode());
            assertTrue(response.body().contains("\"resultCode\":0"), response.body());

            // The WebSocket endpoint is /obvarel/api/ws; the listener is empty because nothing is
            // read back.
            WebSocket ws = client.newWebSocketBuilder().buildAsync(URI.create("ws://127.0.0.1:17172/obvarel/api/ws"),
                    new WebSocket.Listener() { }).get();
            ws.sendText("{\"url\":\"/obvarel/local/system/gui/status\",\"data\":{\"status\":11}}", true).get();
            // The frame is handled on server threads, so the loop waits up to 2 s for status 11 to
            // show up.
            for (int i = 0; i < 100 && (statuses.isEmpty() || statuses.get(statuses.size() - 1).getGuiStatus().getStatus() != 11); i++) {
                Thread.sleep(20);
            }
            assertEquals(11, statuses.get(statuses.size() - 1).getGuiStatus().getStatus());
        } finally {
            server.stop();
        }
    }
}
