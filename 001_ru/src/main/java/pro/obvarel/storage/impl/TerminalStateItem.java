/*
 * Queue record whose payload is a SensorTemp, registered under "st". Executing it sends that
 * payload as a terminal state report through the operations API.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.status.SensorTemp;
import pro.obvarel.storage.StorageRecord;

@Endpoint(path = "st")
public class TerminalStateItem extends StorageRecord<SensorTemp> {
    /**
     * Hands the id and the sensor reading to StorageRecord unchanged.
     */
    public TerminalStateItem(int id, SensorTemp data) {
        super(id, data);
    }

    /**
     * Builds a DataPacket from the inherited id, code 31, the created value and the reading. It
     * returns the operations API's result, and ObvarelServiceException propagates.
     */
    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        return client.getOperationsApi().sendTerminalState(new DataPacket<>(id,
                31,
                created, data));
    }
}
