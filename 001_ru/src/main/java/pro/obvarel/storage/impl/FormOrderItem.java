/*
 * Persisted queue record created by visit(FormOrder); its toString labels it FormOrderDtoItem, so
 * log lines use that name.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.postamat.delivery.FormOrder;
import pro.obvarel.storage.StorageRecord;

@Endpoint(path = "plf")
public class FormOrderItem extends StorageRecord<FormOrder> {
    /**
     * @param id    - id value
     * @param value - value
     */
    public FormOrderItem(int id, FormOrder value) {
        super(id, value);
    }

    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        // Sends through the postamat controller client a packet of id, the fixed code 18, creation
        // time and the order, returning the server result.
        return client.getPostamatController().sendFormOrder(new DataPacket<>(id, 18,
                created, data));
    }

    @Override
    public String toString() {
        return "FormOrderDtoItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
