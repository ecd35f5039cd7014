/*
 * Queued record that sends a PointDeviceDocumentDto through the operations API. It has no toString
 * of its own, so logging uses StorageRecord's.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.sale.PointDeviceDocumentDto;
import pro.obvarel.storage.StorageRecord;

@Endpoint(path = "pdd")
public class PointDeviceDocumentItem extends StorageRecord<PointDeviceDocumentDto> {
    public PointDeviceDocumentItem(int id, PointDeviceDocumentDto data) {
        super(id, data);
    }

    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        // The packet is id, the fixed code 33, created and the document, and the client's result
        // is returned unchanged.
        return client.getOperationsApi().sendPointDeviceDocument(new DataPacket<>(id, 33, created, data));
    }
}
