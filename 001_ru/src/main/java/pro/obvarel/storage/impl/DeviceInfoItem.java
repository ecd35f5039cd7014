/*
 * Queue record for DeviceInfo; visit(DeviceInfo) queues it with persist false, so it lives only in
 * memory and is gone after a restart.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.storage.StorageRecord;

import ru.ralriro.model.hardware.DeviceInfo;

@Endpoint(path = "di")
public class DeviceInfoItem extends StorageRecord<DeviceInfo> {
    /**
     * @param id    - id
     * @param value - value
     */
    public DeviceInfoItem(int id, DeviceInfo value) {
        super(id, value);
    }

    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        // Sends id, the fixed code 3, creation time and the device info through the operations API
        // and returns the server result.
        return client.getOperationsApi().sendDeviceInfo(new DataPacket<>(id, 3, created, data));

    }

    @Override
    public String toString() {
        return "DeviceInfoItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
