/*
 * Base for client implementations where one object serves every client facade, each getter
 * returning this, and keeps listeners that subclasses feed through the protected notify methods.
 * The listener sets and the last remote state are guarded by the instance lock. Registration and
 * notification therefore never overlap, and listener callbacks run while that lock is held. Status
 * notifications are skipped when the state has not changed, while version and connection
 * notifications are passed on every time.
 */
package pro.obvarel.client.impl;

import java.util.LinkedHashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.core.remote.status.RemoteStatuses;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.ConnectionListener;
import pro.obvarel.client.OperationsApi;
import pro.obvarel.client.PointOperations;
import pro.obvarel.client.PostamatCommands;
import pro.obvarel.client.PostamatController;
import pro.obvarel.client.PostamatSettings;
import pro.obvarel.client.RemoteVersionListener;
import pro.obvarel.client.SbpClient;
import pro.obvarel.client.ServerOperations;
import pro.obvarel.client.StatusListener;

public abstract class AbstractClient implements PointOperations, PostamatCommands, OperationsApi, ServerOperations, PostamatController, PostamatSettings, BoxBotClient, SbpClient {

    private final Logger logger = LoggerFactory.getLogger(AbstractClient.class);

    /**
     * LinkedHashSet keeps listeners in registration order and ignores a listener added twice (by
     * equals), so each is called once per event.
     */
    private Set<StatusListener> remoteStatusListeners = new LinkedHashSet<>();
    private Set<RemoteVersionListener> referenceVersionListeners = new LinkedHashSet<>();
    private Set<ConnectionListener> connectionListeners = new LinkedHashSet<>();
    /**
     * Last state delivered to status listeners; it is null until the first notification, so that
     * first call always goes out.
     */
    private Integer remoteState = null;

    @Override
    public final ServerOperations getServerApi() {
        return this;
    }

    @Override
    public final OperationsApi getOperationsApi() {
        return this;
    }

    /**
     * Unlike the two getters above, this and the following facade getters are not final, so a
     * subclass may return a different object.
     */
    @Override
    public PostamatController getPostamatController() {
        return this;
    }

    @Override
    public PostamatCommands getPostamatCommands() {
        return this;
    }

    @Override
    public PostamatSettings getPostamatSettings() {
        return this;
    }

    @Override
    public PointOperations getPointOperations() {
        return this;
    }

    @Override
    public SbpClient getSbpClient() {
        return this;
    }

    @Override
    public final synchronized void addStatusListener(final StatusListener statusListener) {
        if (statusListener == null) {
            throw new IllegalArgumentException("RemoteStatusListener is null");
        }
        remoteStatusListeners.add(statusListener);
    }

    @Override
    public final synchronized void addVersionListener(final RemoteVersionListener remoteVersionListener) {
        if (remoteVersionListener == null) {
            throw new IllegalArgumentException("ReferenceVersionListener is null");
        }
        referenceVersionListeners.add(remoteVersionListener);
    }

    protected synchronized void notifyRemoteState(int remoteState) {
        // Fires only on a change: with a stored 3, a call with 3 does nothing and a call with 5
        // notifies. Each listener gets its own RemoteStatuses instance.
        if (this.remoteState == null || remoteState != this.remoteState) {
            logger.info("New remote state: {}", remoteState);
            for (StatusListener statusListener : remoteStatusListeners) {
                statusListener.onStatusChanged(new RemoteStatuses(remoteState));
            }
            // Recorded after the loop, so if a listener throws, the state is not saved and the
            // same value is sent again on the next call.
            this.remoteState = remoteState;
        }
    }

    /**
     * No duplicate check here: every call reaches every listener, even with a repeated version.
     */
    protected synchronized void notifyReferenceVersion(long version) {
        for (RemoteVersionListener versionListener : referenceVersionListeners) {
            versionListener.onVersionChanged(version);
        }
    }

    protected synchronized void notifyConnectionChanged(String url, boolean connected, long latency) {
        for (ConnectionListener connectionListener : connectionListeners) {
            connectionListener.onConnectionChanged(url, connected, latency);
        }
    }

}
