/*
 * Finds the client operation for a code request; getOrder treats a null result as not found.
 */
package pro.obvarel.daemon.web.app.locker.delivery.client;

import pro.obvarel.daemon.webserver.handler.HandlerException;
import pro.obvarel.model.point.postamat.operation.dto.PostamatClientOperationDto;

public interface OperationLookup {

	PostamatClientOperationDto findOperation(OperationRequest request) throws HandlerException;
}
