/*
 * Package-private queued record that sends a NetworkDevices snapshot through the operations API,
 * so only code in this package can create it.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.network.NetworkDevices;
import pro.obvarel.storage.StorageRecord;

@Endpoint(path = "ni")
class NetworkInterfacesItem extends StorageRecord<NetworkDevices> {
    public NetworkInterfacesItem(int id, NetworkDevices data) {
        super(id, data);
    }

    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        // The packet holds id, the fixed code 2, created and the snapshot. The result and any
        // service exception go straight back to the caller.
        return client.getOperationsApi().sendNetworkDevices(new DataPacket<>(id, 2, created, data));
    }

    @Override
    public String toString() {
        return "NetworkInterfacesItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
