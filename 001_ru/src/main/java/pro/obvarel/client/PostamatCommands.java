package pro.obvarel.client;

import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.postamat.luggage.storage.PaidStorageExtension;
import pro.obvarel.model.point.postamat.luggage.storage.PaidStorageOperation;
import pro.obvarel.model.point.postamat.luggage.storage.PaidStorageOperationAction;

/**
 * Each call sends one packet and returns a result with no data. Choose a method by its parameter
 * type, since the names do not follow the payloads.
 */
public interface PostamatCommands {

    ServerResult<Void> sendPostamatStatus(DataPacket<PaidStorageOperation> model) throws ObvarelServiceException;

    ServerResult<Void> sendPostamatCassette(DataPacket<PaidStorageExtension> model) throws ObvarelServiceException;

    ServerResult<Void> sendPostamatTask(DataPacket<PaidStorageOperationAction> model) throws ObvarelServiceException;
}
