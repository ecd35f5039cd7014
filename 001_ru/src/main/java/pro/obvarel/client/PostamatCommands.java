/*
 * Client contract for paid luggage storage. It sends the storage operation itself, its extensions,
 * and actions taken on the operation.
 */
package pro.obvarel.client;

import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.postamat.luggage.storage.PaidStorageExtension;
import pro.obvarel.model.point.postamat.luggage.storage.PaidStorageOperation;
import pro.obvarel.model.point.postamat.luggage.storage.PaidStorageOperationAction;

/**
 * Each call sends one luggage storage packet and returns a result with no data.
 */
public interface PostamatCommands {

    /**
     * Records a paid storage operation.
     */
    ServerResult<Void> sendPaidStorageOperation(DataPacket<PaidStorageOperation> model) throws ObvarelServiceException;

    /**
     * Sends an extension of paid storage as a separate packet type.
     */
    ServerResult<Void> sendPaidStorageExtension(DataPacket<PaidStorageExtension> model) throws ObvarelServiceException;

    /**
     * Sends one action on a paid storage operation.
     */
    ServerResult<Void> sendPaidStorageOperationAction(DataPacket<PaidStorageOperationAction> model) throws ObvarelServiceException;
}
