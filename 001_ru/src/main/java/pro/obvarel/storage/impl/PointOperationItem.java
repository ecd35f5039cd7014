/*
 * Queued record that sends a PacsCellOpenRequestDto through the operations API. It relies on the
 * toString inherited from StorageRecord.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.pacs.cell.PacsCellOpenRequestDto;
import pro.obvarel.storage.StorageRecord;

@Endpoint(path = "pco")
public class PointOperationItem extends StorageRecord<PacsCellOpenRequestDto> {
    public PointOperationItem(int id, PacsCellOpenRequestDto data) {
        super(id, data);
    }

    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        // The packet holds id, the fixed code 26, created and the request, and the client's result
        // is returned without change.
        return client.getOperationsApi().sendPacsCellOpenRequest(new DataPacket<>(id, 26, created, data));
    }
}
