/*
 * Queued record holding a PaidStorageOperation that is delivered through the postamat commands
 * client when the record is executed.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.postamat.luggage.storage.PaidStorageOperation;
import pro.obvarel.storage.StorageRecord;

@Endpoint(path = "lcr")
public class LuggagePaidStorageOperationItem extends StorageRecord<PaidStorageOperation> {
    public LuggagePaidStorageOperationItem(int id, PaidStorageOperation data) {
        super(id, data);
    }

    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        // The packet is id, the fixed code 15, created and the operation. The call returns
        // whatever the client returns and lets its ObvarelServiceException propagate.
        return client.getPostamatCommands().sendPaidStorageOperation(new DataPacket<>(id, 15, created, data));
    }

    @Override
    public String toString() {
        return "LuggagePaidStorageOperationItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
