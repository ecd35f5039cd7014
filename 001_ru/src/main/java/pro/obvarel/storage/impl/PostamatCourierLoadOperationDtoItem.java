/*
 * Queue record holding a CourierLoadOperation under path "pcl". Executing it sends the operation
 * to the postamat controller's courier load-operation call.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.postamat.courier.operation.load.CourierLoadOperation;
import pro.obvarel.storage.StorageRecord;

/**
 * Загрузка посылок Курьером
 */
@Endpoint(path = "pcl")
public class PostamatCourierLoadOperationDtoItem extends StorageRecord<CourierLoadOperation> {
    /**
     * Passes the id and the operation to StorageRecord unchanged.
     */
    public PostamatCourierLoadOperationDtoItem(int id, CourierLoadOperation operation) {
        super(id, operation);
    }

    /**
     * Wraps the inherited id, code 21, the created value and the operation in a DataPacket. It
     * returns the controller's answer, and ObvarelServiceException is left to the caller.
     */
    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        return client.getPostamatController().sendCourierLoadOperation(new DataPacket<>(id,
                21,
                created, data));
    }

    @Override
    public String toString() {
        return "PostamatCourierLoadOperationDtoItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
