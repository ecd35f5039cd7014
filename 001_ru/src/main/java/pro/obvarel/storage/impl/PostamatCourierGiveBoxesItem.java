/*
 * Queue record holding a CourierBoxOpening, registered under "pcg"; executing it sends the payload
 * to the postamat controller's courier give-boxes call.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.postamat.CourierBoxOpening;
import pro.obvarel.storage.StorageRecord;

@Endpoint(path = "pcg")
public class PostamatCourierGiveBoxesItem extends StorageRecord<CourierBoxOpening> {
    /**
     * Stores the id and the operation through the StorageRecord constructor.
     */
    public PostamatCourierGiveBoxesItem(int id, CourierBoxOpening operation) {
        super(id, operation);
    }

    /**
     * Packs the inherited id, code 32, the created value and the operation into a DataPacket. It
     * returns whatever result the controller gives, and ObvarelServiceException passes through.
     */
    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        return client.getPostamatController().sendCourierGiveBoxes(new DataPacket<>(id,
                32,
                created, data));
    }

    @Override
    public String toString() {
        return "PostamatCourierGiveBoxesItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
