/*
 * Persisted queue record that visit(ControllerState) creates; load() rebuilds it from its file
 * after a restart.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.storage.StorageRecord;

import ru.ralriro.model.locker.controller.ControllerState;

@Endpoint(path = "cs")
public class ControllerStateItem extends StorageRecord<ControllerState> {
    /**
     * Create new save item
     *
     * @param id    - id value
     * @param value - value
     */
    public ControllerStateItem(int id, ControllerState value) {
        super(id, value);
    }

    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        // Sends through the postamat controller client a packet of id, the fixed code 6, creation
        // time and the state, and returns the server result.
        return client.getPostamatController().sendControllerState(new DataPacket<>(id, 6,
                created, data));
    }

    @Override
    public String toString() {
        return "ControllerStateItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
