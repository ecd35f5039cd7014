/*
 * Persisted queue record that visit(DeliveryCellExtraction) creates; its toString labels it
 * DeliveryCellExtractionDtoItem, so logs use that name.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.postamat.delivery.DeliveryCellExtraction;
import pro.obvarel.storage.StorageRecord;

@Endpoint(path = "pce")
public class DeliveryCellExtractionItem extends StorageRecord<DeliveryCellExtraction> {

    /**
     * @param id    - id value
     * @param value - value
     */
    public DeliveryCellExtractionItem(int id, DeliveryCellExtraction value) {
        super(id, value);
    }

    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        // Sends through the postamat controller client a packet of this record's id, the fixed
        // code 20, its creation time and the extraction data.
        return client.getPostamatController().sendDeliveryCellExtraction(new DataPacket<>(id, 20,
                created, data));
    }

    @Override
    public String toString() {
        return "DeliveryCellExtractionDtoItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
