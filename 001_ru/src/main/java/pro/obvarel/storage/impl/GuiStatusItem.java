/*
 * Persisted queue record created by visit(GuiStatus); its toString labels it GuiStatusDtoItem,
 * which is the name seen in logs.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.status.GuiStatus;
import pro.obvarel.storage.StorageRecord;

@Endpoint(path = "gs")
public class GuiStatusItem extends StorageRecord<GuiStatus> {
    /**
     * @param id    - id value
     * @param value - value
     */
    public GuiStatusItem(int id, GuiStatus value) {
        super(id, value);
    }

    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        // Sends through the operations API a packet of id, the fixed code 24, creation time and
        // the status, and returns the server result.
        return client.getOperationsApi().sendGuiStatus(new DataPacket<>(id, 24,
                created, data));
    }

    @Override
    public String toString() {
        return "GuiStatusDtoItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
