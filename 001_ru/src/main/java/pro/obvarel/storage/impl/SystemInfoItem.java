/*
 * Package-private queue record for a SystemInfo payload, registered under "si" and sent through
 * the client's operations API.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.info.SystemInfo;
import pro.obvarel.storage.StorageRecord;

@Endpoint(path = "si")
class SystemInfoItem extends StorageRecord<SystemInfo> {

    /**
     * Passes the id and system info to StorageRecord unchanged.
     */
    public SystemInfoItem(int id, SystemInfo data) {
        super(id, data);
    }

    /**
     * Wraps the inherited id, code 1, the created value and the info in a DataPacket. It returns
     * the server result, and service errors are not caught.
     */
    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        return client.getOperationsApi().sendSystemInfo(new DataPacket<>(id,
                1,
                created, data));
    }

    @Override
    public String toString() {
        return "SystemInfoItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
