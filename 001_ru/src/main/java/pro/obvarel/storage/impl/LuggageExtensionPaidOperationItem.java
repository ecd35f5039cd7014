/*
 * Queued record holding a PaidStorageExtension that is delivered through the postamat commands
 * client when the record is executed.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.postamat.luggage.storage.PaidStorageExtension;
import pro.obvarel.storage.StorageRecord;

@Endpoint(path = "lex")
public class LuggageExtensionPaidOperationItem extends StorageRecord<PaidStorageExtension> {
    public LuggageExtensionPaidOperationItem(int id, PaidStorageExtension data) {
        super(id, data);
    }

    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        // Builds the packet from id, the fixed code 16, created and the payload. The server result
        // is passed back as is, and service exceptions are not caught here.
        return client.getPostamatCommands().sendPaidStorageExtension(new DataPacket<>(id, 16, created, data));
    }

    @Override
    public String toString() {
        return "LuggageExtensionPaidStorageOperationItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
