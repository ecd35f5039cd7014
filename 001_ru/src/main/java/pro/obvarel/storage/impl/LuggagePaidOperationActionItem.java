/*
 * Queued record holding a PaidStorageOperationAction that is delivered through the postamat
 * commands client when the record is executed.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.postamat.luggage.storage.PaidStorageOperationAction;
import pro.obvarel.storage.StorageRecord;

@Endpoint(path = "lac")
public class LuggagePaidOperationActionItem extends StorageRecord<PaidStorageOperationAction> {
    public LuggagePaidOperationActionItem(int id, PaidStorageOperationAction data) {
        super(id, data);
    }

    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        // Wraps id, the fixed code 17, created and the action in one packet. The server's result
        // is returned directly, and a failing send throws ObvarelServiceException to the caller.
        return client.getPostamatCommands().sendPaidStorageOperationAction(new DataPacket<>(id, 17, created, data));
    }

    @Override
    public String toString() {
        return "LuggagePaidOperationActionItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
