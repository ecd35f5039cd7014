/*
 * A session listener that queues session records into the offline StorageVisitor. Only sessions
 * whose interaction is DEVICE_SCREEN are handled. For such a session an open record may be queued,
 * and a close listener is always registered that later queues the session id as the finish record.
 * Sessions with any other interaction produce no records.
 */
package pro.obvarel.daemon.web.core.session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.web.app.InteractionType;
import pro.obvarel.daemon.web.app.Session;
import pro.obvarel.daemon.web.app.SessionHolder;
import pro.obvarel.model.point.postamat.PostamatSession;
import pro.obvarel.storage.StorageVisitor;

public class PostamatSessionSrvSender implements SessionHolder.SessionListener {
    private final static Logger log = LoggerFactory.getLogger(PostamatSessionSrvSender.class);

    private final StorageVisitor offlineStorage;

    public PostamatSessionSrvSender(StorageVisitor storage) {
        this.offlineStorage = storage;
    }

    @Override
    public void onSessionOpened(Session session) {
        if (session.getInteraction() == InteractionType.DEVICE_SCREEN) {
            log.info("Send new session to server");

            // The open record is queued only when isIdGenerated() is true; otherwise the session is
            // treated as already known to the server.
            if (session.isIdGenerated()) {
                // The record carries the session id and the numeric ids of the session's type and
                // interaction, and both trailing doubles are passed as 0.0.
                offlineStorage.visit(new PostamatSession(session.getId(), session.getType().getId(), session.getInteraction().getId(), 0.0, 0.0));
            } else {
                log.info("Session already created on server. Skip send session to server");
            }

            session.addCloseListener(new SessionFinishSender(session));
        } else {
            log.info("Skip send session to server");
        }
    }

    private class SessionFinishSender implements Session.SessionCloseListener {
        private final Session session;

        public SessionFinishSender(Session session) {
            this.session = session;
        }

        @Override
        public void onClose() {
            // The session was captured when the listener was created, so the id visited here
            // belongs to the same session that was opened.
            offlineStorage.visit(session.getId());
        }
    }
}
