/*
 * Queued record that wraps a LoyaltyOperationDto and, when executed, sends it through the
 * operations API.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model2.sale.loyalty.LoyaltyOperationDto;
import pro.obvarel.storage.StorageRecord;

@Endpoint(path = "lor")
public class LoyaltyOperationItem extends StorageRecord<LoyaltyOperationDto> {
    public LoyaltyOperationItem(int id, LoyaltyOperationDto data) {
        super(id, data);
    }

    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        // The packet carries the record's id, the fixed code 37, its created value and the DTO.
        // The client's result is returned unchanged, and an ObvarelServiceException from the send
        // reaches the caller.
        return client.getOperationsApi().sendLoyaltyOperation(new DataPacket<>(id, 37, created, data));
    }

    @Override
    public String toString() {
        return "LoyaltyOperationItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
