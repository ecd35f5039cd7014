/*
 * Queue record that carries the same CourierLoadOperation type as the "pcl" item, but registered
 * under "plsi" and sent to the controller's lost-shipments call instead.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.postamat.courier.operation.load.CourierLoadOperation;
import pro.obvarel.storage.StorageRecord;

@Endpoint(path = "plsi")
public class PostamatCourierLostShipmentsItem extends StorageRecord<CourierLoadOperation> {
    /**
     * Stores the id and the operation via StorageRecord.
     */
    public PostamatCourierLostShipmentsItem(int id, CourierLoadOperation operation) {
        super(id, operation);
    }

    /**
     * Builds a DataPacket with the inherited id, code 35, the created value and the operation.
     * Only this code and the controller method set it apart from the "pcl" item, and it returns
     * the controller's result.
     */
    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        return client.getPostamatController().sendCourierLostShipments(new DataPacket<>(id,
                35,
                created, data));
    }

    @Override
    public String toString() {
        return "PostamatCourierLostShipmentsItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
