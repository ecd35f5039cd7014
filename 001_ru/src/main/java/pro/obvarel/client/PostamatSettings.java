package pro.obvarel.client;

import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.postamat.rent.action.RentClientAction;
import pro.obvarel.model.point.postamat.rent.action.RentCourierAction;

/**
 * Sends the rent actions of clients and couriers. Each returns a result without data and throws on
 * service errors.
 */
public interface PostamatSettings {

    ServerResult<Void> sendRentClientAction(DataPacket<RentClientAction> packet) throws ObvarelServiceException;

    ServerResult<Void> sendRentCourierAction(DataPacket<RentCourierAction> packet) throws ObvarelServiceException;
}
