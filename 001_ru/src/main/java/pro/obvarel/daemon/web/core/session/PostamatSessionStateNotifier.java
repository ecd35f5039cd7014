/*
 * A session listener that tells web-socket clients when a session opens or closes, by enqueuing a
 * message on the web server. It acts only for sessions whose interaction is not DEVICE_SCREEN,
 * which are exactly the sessions the server-sending listener skips. For those sessions it
 * registers a close notifier and sends the open notice immediately.
 */
package pro.obvarel.daemon.web.core.session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.web.ApiPaths;
import pro.obvarel.daemon.web.app.InteractionType;
import pro.obvarel.daemon.web.app.Session;
import pro.obvarel.daemon.web.app.SessionHolder;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.WebSocketMessage;

public class PostamatSessionStateNotifier implements SessionHolder.SessionListener {
    private final static Logger log = LoggerFactory.getLogger(PostamatSessionStateNotifier.class);

    private final WebServer server;

    public PostamatSessionStateNotifier(WebServer wss) {
        this.server = wss;
    }

    @Override
    public void onSessionOpened(Session session) {
        // Calling equals on the constant means a null interaction does not throw; such a session
        // counts as not DEVICE_SCREEN and is notified.
        if (!InteractionType.DEVICE_SCREEN.equals(session.getInteraction())) {
            session.addCloseListener(new SessionFinishNotifier(session));
            log.info("New session created: id={}, type={}", session.getId(), session.getType());
            log.info("    Generate web-socket message:");
            // The message carries a null payload, so only the endpoint tells clients which event
            // happened.
            server.enqueue(new WebSocketMessage(ApiPaths.SessionRoutes.OPEN_ENDPOINT, null));
            log.info("Done!\n");
        }
    }

    private class SessionFinishNotifier implements Session.SessionCloseListener {
        private final Session session;

        public SessionFinishNotifier(Session session) {
            this.session = session;
        }

        @Override
        public void onClose() {
            log.info("Session finish: id={}, type={}", session.getId(), session.getType());
            log.info("    Generate web-socket message:");
            server.enqueue(new WebSocketMessage(ApiPaths.SessionRoutes.CLOSE_ENDPOINT, null));
            log.info("Done!\n");
        }
    }
}
