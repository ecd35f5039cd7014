/*
 * A session listener that flushes the offline StorageVisitor whenever a session closes. For every
 * opened session, whatever its type or interaction, it registers a close listener whose onClose()
 * calls flush().
 */
package pro.obvarel.daemon.web.core.session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.web.app.Session;
import pro.obvarel.daemon.web.app.SessionHolder;
import pro.obvarel.storage.StorageVisitor;

public class PostamatSessionReferenceChecker implements SessionHolder.SessionListener {
    private final static Logger log = LoggerFactory.getLogger(PostamatSessionReferenceChecker.class);

    private final StorageVisitor offlineStorage;

    public PostamatSessionReferenceChecker(StorageVisitor storage) {
        this.offlineStorage = storage;
    }

    @Override
    public void onSessionOpened(Session session) {
        session.addCloseListener(new ReferenceReleaseListener());
    }

    /**
     * This is an inner class so it can reach the enclosing offlineStorage field; a new instance is
     * created for each opened session.
     */
    private class ReferenceReleaseListener implements Session.SessionCloseListener {
        @Override
        public void onClose() {
            offlineStorage.flush();
        }
    }
}
