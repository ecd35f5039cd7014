/*
 * Persisted queue record that visit(ControllerLinesState) creates, so controller line states are
 * reloaded after a restart until removed.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.storage.StorageRecord;

import ru.ralriro.model.locker.controller.ControllerLinesState;

@Endpoint(path = "cls")
public class ControllerLinesStateItem extends StorageRecord<ControllerLinesState> {
    /**
     * Create new save item
     *
     * @param id    - id value
     * @param value - value
     */
    public ControllerLinesStateItem(int id, ControllerLinesState value) {
        super(id, value);
    }

    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        // Unlike the operations-API records, this one goes through the postamat controller client,
        // sending id, the fixed code 7, creation time and the state.
        return client.getPostamatController().sendControllerLinesState(new DataPacket<>(id, 7,
                created, data));
    }

    @Override
    public String toString() {
        return "ControllerLinesStateItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
