/*
 * Persisted queue record created by save(EncashmentDto); it has no toString of its own and logs
 * through the one inherited from StorageRecord.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.encashment.EncashmentDto;
import pro.obvarel.storage.StorageRecord;

@Endpoint(path = "enc")
public class EncashmentItem extends StorageRecord<EncashmentDto> {
    /**
     * @param id    - id value
     * @param value - value
     */
    public EncashmentItem(int id, EncashmentDto value) {
        super(id, value);
    }

    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        // Sends id, the fixed code 28, creation time and the encashment data through the
        // operations API.
        return client.getOperationsApi().sendEncashment(new DataPacket<>(id,
                28, created, data));
    }
}
