/*
 * Queue record carrying a SaleDto under path "sdi". Executing it posts the sale through the
 * client's operations API.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model2.sale.SaleDto;
import pro.obvarel.storage.StorageRecord;

@Endpoint(path = "sdi")
public class SaleDtoItem extends StorageRecord<SaleDto> {
    /**
     * Passes the id and the sale to StorageRecord unchanged.
     */
    public SaleDtoItem(int id, SaleDto data) {
        super(id, data);
    }

    /**
     * Wraps the inherited id, code 19, the created value and the sale in a DataPacket. It returns
     * the operations API's result, and service errors propagate.
     */
    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        return client.getOperationsApi().sendSale(new DataPacket<>(id,
                19,
                created, data));
    }

    @Override
    public String toString() {
        return "SaleDtoItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
