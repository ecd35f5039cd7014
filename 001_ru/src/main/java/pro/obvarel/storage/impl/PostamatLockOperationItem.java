/*
 * Queued record that sends a MarkRpoInCellAsLost payload through the postamat controller client.
 * It keeps StorageRecord's toString.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.postamat.cell.MarkRpoInCellAsLost;
import pro.obvarel.storage.StorageRecord;

@Endpoint(path = "plo")
public class PostamatLockOperationItem extends StorageRecord<MarkRpoInCellAsLost> {
    public PostamatLockOperationItem(int id, MarkRpoInCellAsLost data) {
        super(id, data);
    }

    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        // The packet is id, the fixed code 36, created and the payload. Service exceptions
        // propagate to whoever executes the record.
        return client.getPostamatController().sendMarkRpoInCellAsLost(new DataPacket<>(id, 36, created, data));
    }
}
