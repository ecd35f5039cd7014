/*
 * Queue record whose whole payload is a UUID, registered under "pcs" and sent as a close-session
 * call to the postamat controller.
 */
package pro.obvarel.storage.impl;

import java.util.UUID;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.storage.StorageRecord;

@Endpoint(path = "pcs")
public class PostamatCloseSessionItem extends StorageRecord<UUID> {

    /**
     * Hands the id and UUID to StorageRecord as they are.
     */
    public PostamatCloseSessionItem(int id, UUID data) {
        super(id, data);
    }

    /**
     * Builds a DataPacket from the inherited id, code 11, the created value and the UUID. It
     * returns the controller's result, and service errors propagate to the caller.
     */
    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        return client.getPostamatController().sendCloseSession(new DataPacket<>(id,
                11,
                created, data));
    }

    @Override
    public String toString() {
        return "PostamatCloseSessionItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
