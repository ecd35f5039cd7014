/*
 * Queue record holding a RentClientAction under path "rcla". Unlike the postamat items, it is sent
 * through the postamat settings client rather than the controller.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.postamat.rent.action.RentClientAction;
import pro.obvarel.storage.StorageRecord;

@Endpoint(path = "rcla")
public class RentClientActionItem extends StorageRecord<RentClientAction> {
    /**
     * Passes the id and the action to StorageRecord unchanged.
     */
    public RentClientActionItem(int id, RentClientAction data) {
        super(id, data);
    }

    /**
     * Wraps the inherited id, code 13, the created value and the action in a DataPacket. It
     * returns the settings client's result, and ObvarelServiceException propagates.
     */
    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        return client.getPostamatSettings().sendRentClientAction(new DataPacket<>(id,
                13,
                created, data));
    }

    @Override
    public String toString() {
        return "RentClientActionItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
