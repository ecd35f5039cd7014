/*
 * Queue record carrying a ClientBoxOpening, registered under "cgb"; executing it forwards the
 * payload to the postamat controller's client give-boxes call.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.postamat.ClientBoxOpening;
import pro.obvarel.storage.StorageRecord;

/**
 * Сдача клиентом посылок в почтамат.
 */
@Endpoint(path = "cgb")
public class PostamatClientGiveBoxesItem extends StorageRecord<ClientBoxOpening> {
    /**
     * Passes the id and payload to StorageRecord unchanged.
     */
    public PostamatClientGiveBoxesItem(int id, ClientBoxOpening clientBoxOpening) {
        super(id, clientBoxOpening);
    }

    /**
     * Wraps the inherited id, the fixed code 8, the created value and the payload in one
     * DataPacket, and returns the server result. ObvarelServiceException from the client is not
     * caught here.
     */
    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        return client.getPostamatController().sendClientGiveBoxes(new DataPacket<>(id,
                8,
                created, data));
    }

    @Override
    public String toString() {
        return "PostamatClientGiveBoxesItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
