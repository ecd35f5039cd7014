/*
 * Background loop that sends packets from offline storage to the server and keeps the local
 * references in step with the server's version. run reads the local version once, then workLoop
 * repeats until the thread is interrupted. While the point is blocked, the loop only pings.
 * Otherwise it waits for a stored packet, sends it and stores the result; when the wait ends
 * empty, it fetches references if the remote version differs, or else pings. The blocked flag and
 * remote version are set by listeners that the constructor registers on the client, and failures
 * pause the loop through sleepOnError.
 */
package pro.obvarel.agent;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.RemoteVersionListener;
import pro.obvarel.client.StatusListener;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.core.remote.status.RemoteStatuses;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.ReferencesDto;
import pro.obvarel.storage.StorageHandle;
import pro.obvarel.storage.StorageVisitor;

/**
 * Agent for working with offline packet storage
 */
public class StorageAgent implements Runnable {

    private final Logger logger = LoggerFactory.getLogger("pro.obvarel.agent.StorageAgent");

    private final StorageVisitor packetStorage;
    private final BoxBotClient client;
    private final Supplier<Long> localRefVersion;
    /**
     * Seconds to wait for a packet when no new remote version is pending; kept within 5..600 by
     * the constructor.
     */
    private final int normalSleep;

    /**
     * Used only for timed waits. No method here calls notify on it, so each error pause lasts its
     * full duration unless the thread is interrupted.
     */
    private final Object lock = new Object(); // monitor for sleeping on error
    private boolean blocked;
    private long localVersion;
    /**
     * Stays null until the first version notification, and no references fetch happens before
     * then.
     */
    private Long remoteVersion;
    private final Set<ReferencesListener> listeners = new LinkedHashSet<>();

    /**
     * No entries are added in this class, so handleResponse falls back to its 300-second default
     * for every failure code.
     */
    private static final Map<Integer, Integer> errorDelays = new HashMap<>();

    public StorageAgent(StorageVisitor packetStorage, BoxBotClient client, Supplier<Long> localRefVersion, int normalSleep) {
        if (packetStorage == null) {
            throw new IllegalArgumentException("OfflinePacketStorage is null");
        }

        if (client == null) {
            throw new IllegalArgumentException("BoxBotClient is null");
        }

        if (localRefVersion == null) {
            throw new IllegalArgumentException("LocalRefVersion is null");
        }

        // For example, 5 and 600 are accepted, while 4 or 601 throw.
        if (normalSleep < 5 || normalSleep > 600) {
            throw new IllegalArgumentException("Normal sleep must be in range 5..600");
        }

        this.packetStorage = packetStorage;
        this.client = client;
        this.localRefVersion = localRefVersion;
        this.normalSleep = normalSleep;
        // Both listeners are registered before run starts, so the blocked flag and remote version
        // can change while the loop runs.
        client.addStatusListener(new BlockedStatusListener());
        client.addVersionListener(new VersionListener());
    }

    public void addListener(ReferencesListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("ReferencesListener is null");
        }

        logger.info("Add listener: {}", listener);
        // The set is a LinkedHashSet, so listeners are notified in the order they were added, and
        // adding the same listener twice still notifies it once.
        listeners.add(listener);
    }

    private void notifyListeners(ReferencesDto references) {
        logger.info("Notify references listener");
        listeners.forEach(listener -> {
            logger.info("Notify: {}", listener);
            listener.onReferencesChanged(references);
        });
        logger.info("Notify done");
    }

    @Override
    public void run() {
        // The local version is read only once here; after this it changes only when a references
        // fetch succeeds.
        logger.info("Agent started");

        // init phase
        localVersion = localRefVersion.get();
        logger.info("Local references version: {}", localVersion);

        // work phase
        try {
            workLoop();
        } catch (InterruptedException e) {
            logger.info("Interrupted");
            // Sets the interrupt flag again after the exception cleared it, so the caller can
            // still see the interruption.
            Thread.currentThread().interrupt();
        }

        logger.info("Agent stopped");
    }

    private void workLoop() throws InterruptedException {
        while (!Thread.currentThread().isInterrupted()) {

            // While blocked, no packets are sent and no references are fetched. The loop pings,
            // pauses on failure, and leaves this branch only after the status listener clears the
            // flag.
            if (blocked) {
                logger.info("Point is blocked, try to check server");
                checkServer();
                continue;
            }

            // With a version pending, the wait shrinks to 1s so that the fetch starts soon. For
            // example, normalSleep 60 becomes a 1s wait.
            var timeout = hasNewRemoteVersion() ? 1 : normalSleep;

            logger.info("Wait packets for {}s", timeout);
            StorageHandle handle = packetStorage.waitForPacket(timeout);
            logger.info("\n");
            // A waiting packet comes first. References are fetched only when the wait returned no
            // packet.
            if (handle != null) {
                processPacket(handle);
            } else if (hasNewRemoteVersion()) {
                requestReferences();
            } else {
                checkServer();
            }
        }
    }

    private boolean hasNewRemoteVersion() {
        // localVersion is a primitive long, so remoteVersion is unboxed and the two are compared
        // as numbers. For example, remote 5 and local 4 give true.
        return remoteVersion != null && remoteVersion != localVersion;
    }

    private void requestReferences() throws InterruptedException {
        logger.info("Try to request references, remote version={}, local version={}", remoteVersion, localVersion);
        try {
            ServerResult<ReferencesDto> result = client.getServerApi().fetchReferences();
            logger.info("Result: {}", result);
            // On a failed result localVersion is left unchanged, so the next loop waits only 1s
            // and fetches again. Listeners are notified before localVersion is updated.
            if (result.isSuccess()) {
                notifyListeners(result.getData());
                localVersion = result.getData().getVersion();
                logger.info("New local version: {}", localVersion);
            }
        } catch (ObvarelServiceException e) {
            logger.error("Error on process item", e);
            // A service error pauses the loop for 60 seconds before it tries again.
            sleepOnError(60);
        }
    }

    private void processPacket(StorageHandle handle) throws InterruptedException {
        logger.info("Process: {}", handle.getRecord());
        try {
            ServerResult<Void> result = handle.getRecord().execute(client);
            logger.info("Result: {}", result);
            // The result is stored whether it succeeded or not, before any failure pause.
            handle.store(result);
            handleResponse(result);
        } catch (ObvarelServiceException e) {
            logger.error("Error on process item", e);
            // On a service error nothing is stored for the handle, and the loop pauses for 30
            // seconds.
            sleepOnError(30);
        }
    }

    private void checkServer() throws InterruptedException {
        try {
            logger.info("Try to check server");
            ServerResult<Void> result = client.getServerApi().ping();
            logger.info("Result: {}", result);
            handleResponse(result);
        } catch (ObvarelServiceException e) {
            logger.error("Error on process item", e);
            sleepOnError(60);
        }
    }

    private void handleResponse(ServerResult<Void> result) throws InterruptedException {
        if (!result.isSuccess()) {
            // The delay is looked up by result code, with 300 seconds when the code has no entry.
            sleepOnError(errorDelays.getOrDefault(result.getCode(), 300));
        }
    }

    private void sleepOnError(int seconds) throws InterruptedException {
        logger.info("Sleep on error, duration={}s", seconds);
        synchronized (lock) {
            // The multiplication is done in long so that large second counts cannot overflow int.
            // An interrupt during the wait throws out of the work loop and ends run.
            lock.wait(seconds * 1000L);
        }
    }

    private class BlockedStatusListener implements StatusListener {

        @Override
        public void onStatusChanged(RemoteStatuses status) {
            boolean newBlocked = status.isBlocked();
            // Logs and updates only when the flag actually changes.
            if (newBlocked != blocked) {
                logger.info("Remote status: {}", status);
                logger.info("Change blocked flag, new value={}", newBlocked);
                blocked = newBlocked;
            }
        }
    }

    private class VersionListener implements RemoteVersionListener {
        @Override
        public void onVersionChanged(long version) {
            // The null check comes first because unboxing a null remoteVersion would throw. After
            // that the comparison is numeric.
            if (remoteVersion == null || remoteVersion != version) {
                logger.info("Remote reference version changed: {} -> {}", remoteVersion, version);
                remoteVersion = version;
            }
        }
    }
}
