/*
 * Queue record for DeviceState; visit(DeviceState) queues it without a file, so an unsent state is
 * lost on restart.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.storage.StorageRecord;

import ru.ralriro.model.hardware.DeviceState;

@Endpoint(path = "ds")
public class DeviceStateItem extends StorageRecord<DeviceState> {
    /**
     * Create new save item
     *
     * @param id    - id
     * @param value - value
     */
    public DeviceStateItem(int id, DeviceState value) {
        super(id, value);
    }

    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        // Sends through the operations API a packet of id, the fixed code 4, creation time and the
        // state, and returns the server result directly.
        return client.getOperationsApi().sendDeviceState(new DataPacket<>(id, 4,
                created, data));
    }

    @Override
    public String toString() {
        return "DeviceStateItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
