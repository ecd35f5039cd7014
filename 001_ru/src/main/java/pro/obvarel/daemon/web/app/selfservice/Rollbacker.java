/*
 * Attaches to every opened session a close listener that rolls back whatever payment operation the
 * session still holds.
 */
package pro.obvarel.daemon.web.app.selfservice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.web.app.Session;
import pro.obvarel.daemon.web.app.SessionHolder;
import pro.obvarel.daemon.webserver.handler.HandlerException;

public class Rollbacker implements SessionHolder.SessionListener {

    private final Logger log = LoggerFactory.getLogger(getClass().getName());

    @Override
    public void onSessionOpened(Session session) {
        log.info("Add payment operation rollbacker");
        session.addCloseListener(new RollbackCallback(session));
    }

    class RollbackCallback implements Session.SessionCloseListener {

        private Session session;

        public RollbackCallback(Session session) {
            this.session = session;
        }

        /**
         * If no operation is stored, because none was set or onPaid cleared it after payment,
         * getPaymentOperation throws and the close ends with a log line only.
         */
        @Override
        public void onClose() {
            log.info("Try to rollback");
            try {
                RollbackUtils.rollback(SessionHelper.getPaymentOperation(session));
                log.info("Done!");
            } catch (HandlerException e) {
                log.info("Noting todo");
            }
        }
    }
}
