/*
 * Queue record holding a PostamatSession under path "pos". Executing it reports the session
 * opening to the postamat controller.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.postamat.PostamatSession;
import pro.obvarel.storage.StorageRecord;

@Endpoint(path = "pos")
public class PostamatOpenSessionItem extends StorageRecord<PostamatSession> {

    /**
     * Passes the id and session to StorageRecord as given.
     */
    public PostamatOpenSessionItem(int id, PostamatSession data) {
        super(id, data);
    }

    /**
     * Reads the id through getId() rather than the field, then adds code 10, the created value and
     * the session to the DataPacket. It returns the controller's result, and service errors
     * propagate.
     */
    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        return client.getPostamatController().sendOpenSession(new DataPacket<>(getId(),
                10,
                created,
                data));
    }

    @Override
    public String toString() {
        return "PostamatOpenSessionItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
