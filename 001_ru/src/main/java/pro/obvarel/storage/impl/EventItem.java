/*
 * Wraps a PointEvent for the storage queue and sends it through the operations API's sendEvent.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.info.PointEvent;
import pro.obvarel.storage.StorageRecord;

/**
 * Persisted point event record under endpoint "ev", queued by visit(PointEvent).
 */
@Endpoint(path = "ev")
public class EventItem extends StorageRecord<PointEvent> {

    public EventItem(int id, PointEvent value) {
        super(id, value);
    }
    
    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        // The packet holds this record's id, the fixed code 0, its creation time and the event;
        // the server result is returned unchanged.
        return client.getOperationsApi().sendEvent(new DataPacket<>(id,
                0, created, data));
    }

    @Override
    public String toString() {
        return "EventItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
