/*
 * Keeps at most one current session and acts as both its holder and its factory, so getFactory
 * returns this object once its busy test passes, and createSession replaces the current session.
 * Creation requires loaded point references and, unless the interaction is DEVICE_SCREEN, a
 * matching static key and possibly one of the two newest dynamic keys. Lookup only ever returns
 * the current session, and resetSession drops it. Every public method is synchronized on the
 * holder.
 */
package pro.obvarel.daemon.web.app;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.collections4.queue.CircularFifoQueue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.references.ReferencesStorage;
import pro.obvarel.daemon.web.app.locker.DynamicKey;
import pro.obvarel.model2.ref.PointDto;
import ru.torteza.daemon.diagnostics.ErrorTracker;

public class SessionHolderImpl implements SessionFactory, SessionHolder {

    private final Logger log = LoggerFactory.getLogger(SessionHolderImpl.class.getName());
    private final ReferencesStorage references;
    private final Set<SessionListener> listeners = new LinkedHashSet<>();
    private Session currentSession;
    /**
     * A CircularFifoQueue with capacity 2 evicts the oldest key on overflow. After keys A, B and C
     * are generated, only B and C remain, so A can no longer open a session.
     */
    private final Queue<DynamicKey> dynamicKeys = new CircularFifoQueue<>(2);

    public SessionHolderImpl(ReferencesStorage references) {
        if (references == null) {
            throw new IllegalArgumentException("ReferencesStorage is null");
        }

        this.references = references;
    }

    @Override
    public synchronized SessionFactory getFactory() throws SessionBusyException {
        log.info("Try to get session factory");

        // Creation is refused when a current session exists and its isBusy returns false. With no
        // session, or one whose isBusy is true, this returns the holder itself; createSession does
        // not repeat this test.
        if (currentSession != null && !currentSession.isBusy()) {
            ErrorTracker.logError("SessionHolder: another session is active");
            throw new SessionBusyException("Session this id=" + currentSession.getId() + " is active");
        }

        log.info("Success, can create new session");

        return this;
    }

    @Override
    public synchronized Session getSession(UUID sessionId, SessionType... type) throws SessionNotExistException, SessionHasWrongTypeException {

        if (sessionId == null) {
            throw new SessionNotExistException("Wrong sessionId=null");
        }

        final Session session = findSession(sessionId);

        // Null or empty types accept any session. Otherwise the session's type must equal one of
        // them: types RENT_CLIENT and RENT_COURIER accept a RENT_COURIER session but reject a
        // DELIVERY_CLIENT one.
        if (type == null || type.length == 0) {
            return session;
        }

        final SessionType sessionType = session.getType();

        for (SessionType t : type) {
            if (sessionType.equals(t)) {
                return session;
            }
        }

        throw new SessionHasWrongTypeException("Session with specified type(s)=" + Arrays.toString(type) + " is not found");
    }

    private synchronized Session findSession(UUID sessionId) throws SessionNotExistException {
        log.info("Try to get session by id={}", sessionId);

        // Only the single current session can match. Any other id, or a current session whose
        // isBusy is true, is reported as not existing, and a match is refreshed through touch.
        if (currentSession != null && !currentSession.isBusy() && currentSession.getId().equals(sessionId)) {
            log.info("Valid session found");

            currentSession.touch();
            return currentSession;
        }

        ErrorTracker.logError("SessionHolder: session with id=" + sessionId + " is not found ");

        log.error("Valid session is not found");
        throw new SessionNotExistException("Session with id=" + sessionId + " is not found");
    }

    @Override
    public synchronized void addListener(SessionListener listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized UUID generateDynamicKey() {
        log.info("Generate new dynamic key");

        final DynamicKey key = new DynamicKey(120);
        dynamicKeys.add(key);

        return key.getValue();
    }

    @Override
    public synchronized UUID createSession(SessionParams params) throws SessionCreatingException {

        // Only SessionCreatingException is recorded in ErrorTracker before being rethrown; a null
        // params fails with IllegalArgumentException and bypasses that record.
        try {
            return doCreateSession(params);
        } catch (SessionCreatingException e) {
            ErrorTracker.logError("SessionHolder: " + e.getMessage());
            throw e;
        }
    }

    private UUID doCreateSession(SessionParams params) throws SessionCreatingException{

        if (params == null) {
            throw new IllegalArgumentException("SessionCreateRequest is null");
        }

        final PointDto dto = references.getReferences().getPoint();
        if (dto == null) {
            throw new SessionCreatingException("References is not load, can't create session");
        }

        log.info("Try to create session: {}", params);
        log.info("Interaction: {}", params.getInteractionType());

        // DEVICE_SCREEN sessions skip both key checks and are created as soon as the references
        // are loaded.
        if (params.getInteractionType() == InteractionType.DEVICE_SCREEN) {
            log.info("Don't check static & dynamic key");

            currentSession = new SessionImpl(params);
            notifyListeners(currentSession);

            return currentSession.getId();
        }

        log.info("Check static & dynamic key");
        if (params.getStaticKey() == null) {
            throw new SessionCreatingException("Static key is null. Can't create session");
        }

        // The static key must be present and equal the point's; otherwise creation fails before
        // any dynamic key is consumed.
        if (!params.getStaticKey().equals(dto.getStaticKey())) {
            throw new SessionCreatingException("Wrong static key. Can't create session");
        }

        if (dto.isDynamicKeyRequire()) {
            if (params.getDynamicKey() == null) {
                throw new SessionCreatingException("Dynamic key require. Can't create session");
            } else {
                // Keys are tried oldest first, and the first whose consume accepts the value
                // creates the session. If none accepts it, the loop ends and the not-found
                // exception below is thrown.
                for (DynamicKey key : dynamicKeys) {
                    if (key.consume(params.getDynamicKey())) {
                        log.info("Dynamic key is valid, create session");
                        currentSession = new SessionImpl(params);
                        notifyListeners(currentSession);

                        return currentSession.getId();
                    }
                }
            }

            throw new SessionCreatingException("Dynamic key is not found. Can't create session");
        }

        // This path is reached when the point does not require a dynamic key, and any supplied
        // dynamic key is then ignored.
        currentSession = new SessionImpl(params);
        notifyListeners(currentSession);

        return currentSession.getId();
    }

    @Override
    public synchronized void cancelCurrent() {
        if (currentSession != null) {
            currentSession.isBusy();
        }
    }

    @Override
    public synchronized void prolongSession() {
        if (currentSession != null) {
            currentSession.invocation(true, true);
        }
    }

    @Override
    public synchronized void resetSession() {
        log.info("Try to reset session");

        // After the reset the slot is empty, so the next getFactory call succeeds and lookups for
        // the old id fail as not existing.
        if (currentSession!= null) {
            log.info("Valid session found");

            currentSession.reset();
            ErrorTracker.logError("SessionHolder: reset session with id=" + currentSession.getId());
            currentSession = null;
        }
    }

    private synchronized void notifyListeners(Session session) {
        log.info("Notify listeners");
        // Listeners run in registration order on the creating thread while the holder's monitor is
        // held. A listener that throws aborts createSession after currentSession has already been
        // replaced.
        listeners.forEach(listener -> listener.onSessionOpened(session));
    }
}
