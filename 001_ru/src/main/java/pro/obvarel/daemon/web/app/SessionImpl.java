/*
 * Holds one app session's state: a map of attributes, close listeners and two stopwatches that
 * decide when the session is over. isBusy is the polling point: it reports busy if the session is
 * already closed, was reset by the user, is 20 minutes old, or has had no payload for timeoutSec
 * seconds. It closes the session only when checkLocked finds neither the session locker nor the
 * POS terminal busy. reset closes at once, and payload or invocation with payload=true restart the
 * payload countdown. notifyFinished runs the listeners at most once, whichever path closes the
 * session first.
 */
package pro.obvarel.daemon.web.app;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.Services;
import pro.obvarel.daemon.app.AppUuids;
import pro.obvarel.daemon.timer.Stopwatch;
import pro.obvarel.daemon.timer.Uptime;

public class SessionImpl implements Session {

	private final Logger log = LoggerFactory.getLogger(SessionImpl.class.getCanonicalName());

	private final SessionParams params;

	private final Locker lock = new Locker();

	private final UUID sessionId;

	private final Map<String, Object> attributes = new HashMap<>();
	private final Stopwatch accessTimeout = Uptime.startStopwatch();
	private final Set<SessionCloseListener> listeners = new LinkedHashSet<>();
	private boolean finished = false;
	private boolean closed = false;

	private Stopwatch payloadTimeout = Uptime.startStopwatch();

	private boolean openByUser = true;

	private int timeoutSec;
	private final boolean idGenerated;

	public SessionImpl(SessionParams params) {
		this.params = params;
		// A missing timeout defaults to 120 seconds without payload before isBusy reports the
		// session as idle.
		this.timeoutSec = params.getSessionTimeout() == null ? 120 : params.getSessionTimeout();
		// When params carry no id, one is taken from AppUuids and idGenerated records that fact.
		this.sessionId = params.getSessionId() != null ? params.getSessionId() : AppUuids.getFirstUuid();
		this.idGenerated = params.getSessionId() == null;
	}

	@Override
	public UUID getId() {
		return sessionId;
	}

	@Override
	public SessionType getType() {
		return params.getSessionType();
	}

	@Override
	public boolean isIdGenerated() {
		return idGenerated;
	}

	@Override
	public InteractionType getInteraction() {
		return params.getInteractionType();
	}

	@Override
	public Locker getLocker() {
		return lock;
	}

	@Override
	public synchronized void setAttribute(String key, Object value) {
		// Null, empty and whitespace-only keys are rejected; a null value is stored as is and
		// reads back as null.
		if (key == null || key.trim().isBlank()) {
			throw new IllegalArgumentException("Key is null or empty");
		}
		attributes.put(key, value);
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized <T> T getAttribute(String key, Class<T> type) {
		var value = attributes.get(key);
		// The cast is unchecked and type is not consulted, so a wrongly typed value only fails
		// with ClassCastException where the caller assigns it.
		return value == null ? null : (T) value;
	}

	@Override
	public synchronized boolean isBusy() {
		// A closed session stays busy for good, with no further logging or notifying.
		if (closed) {
			return true;
		}
		// The reasons are checked in order and only the first that holds is logged; accessTimeout
		// is started at construction and not restarted here, so the 20-minute limit counts from
		// creation.
		boolean busyReason = false;
		if (!openByUser) {
			log.info("Session close by user");
			busyReason = true;
		} else if (accessTimeout.hasElapsed(20, TimeUnit.MINUTES)) {
			log.info("Session is too long");
			busyReason = true;
		} else if (payloadTimeout.hasElapsed(timeoutSec, TimeUnit.SECONDS)) {
			log.info("Session don't have payload");
			busyReason = true;
		}
		// While locked, busy is reported but the session stays open, so a later isBusy call closes
		// it once the lock and the POS terminal are free.
		if (busyReason && !isLocked()) {
			closed = true;
			notifyFinished();
		}
		return busyReason;
	}

	@Override
	public synchronized void addCloseListener(SessionCloseListener closeListener) {
		listeners.add(closeListener);
	}

	@Override
	public synchronized void reset() {
		log.info("Close session by user");
		// reset closes regardless of any lock, unlike isBusy.
		openByUser = false;
		closed = true;
		notifyFinished();
	}

	@Override
	public void touch() {
		log.info("Session::access");
	}

	@Override
	public void payload() {
		log.info("Payload");
		// Replacing the stopwatch restarts the timeoutSec countdown that isBusy checks.
		payloadTimeout = Uptime.startStopwatch();
	}

	@Override
	public void invocation(boolean success, boolean payload) {
		log.info("Session::invocation, success={}, payload={}", success, payload);
		if (payload) {
			log.info("Reset 'last payload'");
			payloadTimeout = Uptime.startStopwatch();
		}
	}

	private void notifyFinished() {
		// The finished flag keeps listeners from firing twice when both reset and isBusy close the
		// session.
		if (!finished) {
			finished = true;
			log.info("Session finish, notify listeners");
			listeners.forEach(SessionCloseListener::onClose);
		}
	}

	/**
	 * Throws if the session locker is held, or if a POS terminal is registered in Services and
	 * reports busy; with no terminal only the locker is checked.
	 */
	public void checkLocked() throws SessionLockedException {
		if (lock.isLocked()) {
			log.info("System has lock");
			throw new SessionLockedException("Session has lock");
		}
		if (Services.getPos() != null && Services.getPos().isBusy()) {
			log.info("Pos-terminal is busy");
			throw new SessionLockedException("Pos-terminal is busy");
		}
	}

	/**
	 * Turns checkLocked's exception into a boolean for isBusy.
	 */
	public boolean isLocked() {
		try {
			checkLocked();
			return false;
		} catch (SessionLockedException e) {
			return true;
		}
	}
}
