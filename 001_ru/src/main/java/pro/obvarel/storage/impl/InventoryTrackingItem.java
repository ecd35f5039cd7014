/*
 * Persisted queue record that visit(InventoryTracking) creates, so tracking data is reloaded after
 * a restart until removed.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.postamat.inventory.tracking.InventoryTracking;
import pro.obvarel.storage.StorageRecord;

@Endpoint(path = "it")
public class InventoryTrackingItem extends StorageRecord<InventoryTracking> {

    public InventoryTrackingItem(int id, InventoryTracking value) {
        super(id, value);
    }

    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        // Sends through the postamat controller client a packet of this record's id, the fixed
        // code 30, its creation time and the tracking data.
        return client.getPostamatController().sendInventoryTracking(new DataPacket<>(id, 30,
                created, data));
    }

    @Override
    public String toString() {
        return "InventoryTrackingItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
