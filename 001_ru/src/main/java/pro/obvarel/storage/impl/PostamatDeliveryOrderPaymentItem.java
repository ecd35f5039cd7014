/*
 * Queue record for a PostamatDeliveryOrderPayment, registered under "pdp"; executing it forwards
 * the payment to the postamat controller's delivery-order payment call.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.postamat.delivery.PostamatDeliveryOrderPayment;
import pro.obvarel.storage.StorageRecord;

@Endpoint(path = "pdp")
public class PostamatDeliveryOrderPaymentItem extends StorageRecord<PostamatDeliveryOrderPayment> {

    /**
     * Hands the id and the payment payload to StorageRecord unchanged.
     */
    public PostamatDeliveryOrderPaymentItem(int id, PostamatDeliveryOrderPayment data) {
        super(id, data);
    }

    /**
     * Sends one DataPacket made of the inherited id, code 12, the created value and the payment.
     * It returns the controller's ServerResult, and any ObvarelServiceException from the client
     * propagates.
     */
    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        return client.getPostamatController().sendDeliveryOrderPayment(
                new DataPacket<>(
                        id,
                        12,
                        created, data
                )
        );
    }

    @Override
    public String toString() {
        return "PostamatDeliveryOrderPaymentItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
