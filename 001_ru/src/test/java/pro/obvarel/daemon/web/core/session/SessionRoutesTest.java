/*
 * Checks local and remote session routes through a dispatcher wired like the application: one
 * SessionControlHandler for open, duplicate and reset, a local session handler, a mobile handler
 * and the remote session handlers. point.json sets a static key and requires a dynamic key, so a
 * remote open needs both, the dynamic one taken from the mobile token. Each test calls dispatch
 * directly with the session UUID in the session header.
 */
package pro.obvarel.daemon.web.core.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pro.obvarel.daemon.references.ReferencesStorage;
import pro.obvarel.daemon.web.ApiPaths.SessionRoutes;
import pro.obvarel.daemon.web.app.SessionHolderImpl;
import pro.obvarel.daemon.web.core.mobile.MobileHandler;
import pro.obvarel.daemon.web.remote.session.RemoteSessionHandler;
import pro.obvarel.daemon.web.remote.session.RemoteSessionOpenHandler;
import pro.obvarel.daemon.webserver.UrlDispatcher;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.handler.HandlerRegistry;
import pro.obvarel.daemon.webserver.handler.WebResponse;

/**
 * Session routes registered as ObvarelApplication does, called through the HTTP dispatcher.
 */
class SessionRoutesTest {
    /**
     * Written into point.json and expected both in the mobile token and in the accepted remote
     * open.
     */
    private static final UUID STATIC_KEY = UUID.fromString("1b07c6f9-a3dd-40b0-90c5-9bf89e34a7e6");

    @TempDir
    File dir;

    private WebServer webServer;
    private UrlDispatcher dispatcher;

    @BeforeEach
    void setUp() throws Exception {
        // dynamicKeyRequire true is what makes the remote open below depend on the dynamic key
        // from the mobile token.
        Files.writeString(new File(dir, "point.json").toPath(),
                "{\"id\":12,\"staticKey\":\"" + STATIC_KEY + "\",\"dynamicKeyRequire\":true}", StandardCharsets.UTF_8);
        HandlerRegistry router = new HandlerRegistry();
        webServer = new WebServer(7171, router);
        ReferencesStorage references = new ReferencesStorage(webServer, dir);
        SessionHolderImpl webApp = new SessionHolderImpl(references);
        // One handler instance serves open, duplicate and reset.
        SessionControlHandler sessionControlHandler = new SessionControlHandler(webApp, webServer);
        router.register(SessionRoutes.OPEN, sessionControlHandler);
        router.register(SessionRoutes.DUPLICATE, sessionControlHandler);
        router.register(SessionRoutes.RESET, sessionControlHandler);
        router.register(SessionRoutes.BASE, new LocalSessionHandler(webApp, webServer));
        router.register("/obvarel/local/mobile", new MobileHandler(webServer, webApp, references));
        // The same remote open handler answers both the version route and the v1 open route.
        RemoteSessionOpenHandler remoteSessionHandler = new RemoteSessionOpenHandler(webApp, webServer, references);
        router.register("/obvarel/remote/session/version", remoteSessionHandler);
        router.register("/obvarel/remote/session/v1/open", remoteSessionHandler);
        router.register("/obvarel/remote/session", new RemoteSessionHandler(webApp, webServer, references));
        dispatcher = new UrlDispatcher(router);
    }

    @AfterEach
    void tearDown() {
        webServer.stop();
    }

    private WebResponse<?> call(String method, String path, UUID session, String body) {
        Map<String, String> headers = new HashMap<>();
        if (session != null) {
            headers.put(UrlDispatcher.SESSION_HEADER, session.toString());
        }
        return dispatcher.dispatch(method, path, headers, new HashMap<>(), body);
    }

    @Test
    void localSessionOpensChecksAndCloses() {
        WebResponse<?> open = call("POST", "/obvarel/local/app/session/open", null, "{\"sessionType\":\"deliveryClient\"}");
        assertTrue(open.isSuccess());
        UUID id = (UUID) open.getData();

        assertEquals(0, call("GET", "/obvarel/local/app/session/check", id, null).getCode());
        assertEquals(0, call("POST", "/obvarel/local/app/session/close", id, "{}").getCode());
        // After close the same id gets 103, the same code as a request with no session header at
        // all.
        assertEquals(103, call("GET", "/obvarel/local/app/session/check", id, null).getCode());
        assertEquals(103, call("GET", "/obvarel/local/app/session/check", null, null).getCode());
    }

    @Test
    void openRejectsTimeoutOutOfRange() {
        // A sessionTimeout of 60 is rejected as wrong JSON, so 60 is outside the accepted range.
        WebResponse<?> open = call("POST", "/obvarel/local/app/session/open", null,
                "{\"sessionType\":\"deliveryClient\",\"sessionTimeout\":60}");
        assertEquals(WebResponse.WRONG_JSON.getCode(), open.getCode());
    }

    @Test
    void remoteSessionNeedsStaticAndDynamicKey() {
        String qr = (String) call("GET", "/obvarel/local/mobile/token", null, null).getData();
        assertTrue(qr.startsWith("v=1;g=p;f=001;s=" + STATIC_KEY + ";d="));
        // indexOf finds the start of ";d=" and +3 skips its three characters; a token ending
        // ";d=abc" gives "abc".
        String dynamicKey = qr.substring(qr.indexOf(";d=") + 3);

        WebResponse<?> wrongKey = call("POST", "/obvarel/remote/session/v1/open", null,
                "{\"staticKey\":\"" + UUID.randomUUID() + "\",\"dynamicKey\":\"" + dynamicKey + "\",\"sessionType\":\"deliveryCourier\"}");
        // A random static key with a valid dynamic key is refused with 102.
        assertEquals(102, wrongKey.getCode());

        WebResponse<?> open = call("POST", "/obvarel/remote/session/v1/open", null,
                "{\"staticKey\":\"" + STATIC_KEY + "\",\"dynamicKey\":\"" + dynamicKey + "\",\"sessionType\":\"deliveryCourier\"}");
        assertTrue(open.isSuccess());
        UUID id = (UUID) open.getData();
        assertEquals(0, call("GET", "/obvarel/remote/session/check", id, null).getCode());
        // The version route answers the string 1, matching the v1 in the open route.
        assertEquals("1", call("GET", "/obvarel/remote/session/version", null, null).getData());
    }
}
