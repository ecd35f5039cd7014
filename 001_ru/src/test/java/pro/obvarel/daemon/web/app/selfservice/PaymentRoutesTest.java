/*
 * Checks the payment routes on a bare WebServer, HandlerRegistry and UrlDispatcher: only the
 * session open route and PaymentHandler are registered. Requests go straight to dispatch with the
 * session UUID in the session header, and open hands back the new session's UUID as response data.
 */
package pro.obvarel.daemon.web.app.selfservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
import pro.obvarel.daemon.web.core.session.SessionControlHandler;
import pro.obvarel.daemon.webserver.UrlDispatcher;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.handler.HandlerRegistry;
import pro.obvarel.daemon.webserver.handler.WebResponse;

/**
 * The payment root registered as ObvarelApplication does, called through the HTTP dispatcher.
 */
class PaymentRoutesTest {
    @TempDir
    File dir;

    private WebServer webServer;
    private UrlDispatcher dispatcher;

    @BeforeEach
    void setUp() throws Exception {
        // point.json is written first because the ReferencesStorage below is given the same
        // directory.
        Files.writeString(new File(dir, "point.json").toPath(), "{\"id\":12}", StandardCharsets.UTF_8);
        HandlerRegistry router = new HandlerRegistry();
        webServer = new WebServer(7171, router);
        SessionHolderImpl webApp = new SessionHolderImpl(new ReferencesStorage(webServer, dir));
        router.register(SessionRoutes.OPEN, new SessionControlHandler(webApp, webServer));
        router.register(PaymentHandler.basePath, new PaymentHandler(webApp, webServer));
        dispatcher = new UrlDispatcher(router);
    }

    @AfterEach
    void tearDown() {
        webServer.stop();
    }

    /**
     * Builds a new header map for each call and leaves out the session header when no session is
     * given; query parameters are always an empty map.
     */
    private WebResponse<?> call(String method, String path, UUID session, String body) {
        Map<String, String> headers = new HashMap<>();
        if (session != null) {
            headers.put(UrlDispatcher.SESSION_HEADER, session.toString());
        }
        return dispatcher.dispatch(method, path, headers, new HashMap<>(), body);
    }

    private UUID open(String type) {
        // Opens a session of the given type through the real open route and returns its UUID from
        // the response data.
        return (UUID) call("POST", "/obvarel/local/app/session/open", null, "{\"sessionType\":\"" + type + "\"}").getData();
    }

    @Test
    void paymentRoutesNeedSelfCheckoutSession() {
        UUID client = open("deliveryClient");
        // A deliveryClient session is refused the payment routes with code 104, even for a plain
        // GET of the methods.
        assertEquals(104, call("GET", PaymentHandler.methodsPath, client, null).getCode());
    }

    @Test
    void methodsAndCartOfSelfCheckout() {
        UUID sale = open("selfCheckout");
        WebResponse<?> methods = call("GET", PaymentHandler.methodsPath, sale, null);
        assertEquals(0, methods.getCode());
        // an order without items is rejected when parsed
        assertEquals(WebResponse.WRONG_JSON.getCode(),
                call("POST", PaymentHandler.setOperationPath, sale, "{\"order\":{\"items\":[]}}").getCode());
    }
}
