/*
 * Queue record holding an SbpOperationDto under path "sbpc". Executing it sends a payment cancel
 * request through the client's SBP client.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model2.sale.payment.sbp.SbpOperationDto;
import pro.obvarel.storage.StorageRecord;

@Endpoint(path = "sbpc")
public class SbpPaymentCancelRequestItem extends StorageRecord<SbpOperationDto> {
    /**
     * Gives the id and operation to StorageRecord as they are.
     */
    public SbpPaymentCancelRequestItem(int id, SbpOperationDto data) {
        super(id, data);
    }

    /**
     * Builds a DataPacket from the inherited id, code 27, the created value and the operation. It
     * returns the SBP client's result, and ObvarelServiceException is left to the caller.
     */
    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        return client.getSbpClient().sendPaymentCancelRequest(new DataPacket<>(id,
                27, created, data));
    }

    @Override
    public String toString() {
        return "SbpPaymentCancelRequestItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
