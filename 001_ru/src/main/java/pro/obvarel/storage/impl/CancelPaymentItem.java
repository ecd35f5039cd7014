/*
 * Queue record created by visit(CancelPaymentDto) and written to disk, so it is reloaded after a
 * restart until removed.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.sale.CancelPaymentDto;
import pro.obvarel.storage.StorageRecord;

@Endpoint(path = "sci")
public class CancelPaymentItem extends StorageRecord<CancelPaymentDto> {
    /**
     * @param id    - id value
     * @param value - value
     */
    public CancelPaymentItem(int id, CancelPaymentDto value) {
        super(id, value);
    }

    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        // Sends a DataPacket with this record's id, the fixed code 29, its creation time and the
        // DTO through the operations API and returns the server result as is.
        return client.getOperationsApi().sendCancelPayment(new DataPacket<>(id, 29, created, data));
    }

    @Override
    public String toString() {
        return "CancelPaymentItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
