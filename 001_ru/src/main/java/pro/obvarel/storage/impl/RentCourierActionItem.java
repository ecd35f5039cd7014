/*
 * Queue record for a RentCourierAction, registered under "rcra"; like the client rent action, it
 * is sent through the postamat settings client.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.postamat.rent.action.RentCourierAction;
import pro.obvarel.storage.StorageRecord;

@Endpoint(path = "rcra")
public class RentCourierActionItem extends StorageRecord<RentCourierAction> {
    /**
     * Hands the id and the action to StorageRecord as they are.
     */
    public RentCourierActionItem(int id, RentCourierAction data) {
        super(id, data);
    }

    /**
     * Builds a DataPacket from the inherited id, code 14, the created value and the action. It
     * returns the server result, and service errors are not caught here.
     */
    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        return client.getPostamatSettings().sendRentCourierAction(new DataPacket<>(id,
                14,
                created, data));
    }

    @Override
    public String toString() {
        return "RentCourierActionItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
