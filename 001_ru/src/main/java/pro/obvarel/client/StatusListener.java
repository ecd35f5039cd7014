/*
 * Callback receiving the server's status flags whenever the client reports them.
 */
package pro.obvarel.client;

import pro.obvarel.core.remote.status.RemoteStatuses;

public interface StatusListener {

    void onStatusChanged(RemoteStatuses status);
}
