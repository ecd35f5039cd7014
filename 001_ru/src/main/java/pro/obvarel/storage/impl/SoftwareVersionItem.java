/*
 * Queue record carrying a SoftwareVersion under path "sv". Executing it reports the version
 * through the client's operations API.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.info.SoftwareVersion;
import pro.obvarel.storage.StorageRecord;

@Endpoint(path = "sv")
public class SoftwareVersionItem extends StorageRecord<SoftwareVersion> {
    /**
     * Stores the id and version via StorageRecord.
     */
    public SoftwareVersionItem(int id, SoftwareVersion data) {
        super(id, data);
    }

    /**
     * Sends a DataPacket of the inherited id, code 5, the created value and the version. It
     * returns the operations API's result, and service failures propagate.
     */
    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        return client.getOperationsApi().sendSoftwareVersion(new DataPacket<>(id,
                5,
                created, data));
    }

    @Override
    public String toString() {
        return "SoftwareVersionItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
