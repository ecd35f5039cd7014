/*
 * Queue record for a CourierLoadBoxes payload, registered under "pclb" and delivered through the
 * postamat controller's courier load-boxes call.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.postamat.courier.operation.load.CourierLoadBoxes;
import pro.obvarel.storage.StorageRecord;

@Endpoint(path = "pclb")
public class PostamatCourierLoadBoxesDtoItem extends StorageRecord<CourierLoadBoxes> {
    /**
     * Gives the id and boxes to StorageRecord without change.
     */
    public PostamatCourierLoadBoxesDtoItem(int id, CourierLoadBoxes boxes) {
        super(id, boxes);
    }

    /**
     * Sends a DataPacket of the inherited id, code 22, the created value and the boxes, and
     * returns the controller's result. Service failures propagate to the caller.
     */
    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        return client.getPostamatController().sendCourierLoadBoxes(new DataPacket<>(id,
                22,
                created, data));
    }

    @Override
    public String toString() {
        return "PostamatCourierLoadBoxesDtoItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
