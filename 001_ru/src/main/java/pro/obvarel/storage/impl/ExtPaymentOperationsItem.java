/*
 * Persisted queue record created by rollback(ExtPaymentOperationsDto), so a pending rollback is
 * reloaded after a restart until removed.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model2.sale.payment.ext.ExtPaymentOperationsDto;
import pro.obvarel.storage.StorageRecord;

@Endpoint(path = "epr")
public class ExtPaymentOperationsItem extends StorageRecord<ExtPaymentOperationsDto> {
    /**
     * @param id    - id
     * @param value - value
     */
    public ExtPaymentOperationsItem(int id, ExtPaymentOperationsDto value) {
        super(id, value);
    }

    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        // Sends through the operations API a packet of id, the fixed code 38, creation time and
        // the operations DTO, returning the server result.
        return client.getOperationsApi().sendExtPaymentOperations(new DataPacket<>(id,
                38, created, data));
    }

    @Override
    public String toString() {
        return "ExtPaymentOperationsItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
