/*
 * Server calls used by the storage agent: a ping that returns no data, and a fetch of the current
 * references.
 */
package pro.obvarel.client;

import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.ReferencesDto;

public interface ServerOperations {

    ServerResult<Void> ping() throws ObvarelServiceException;

    ServerResult<ReferencesDto> fetchReferences() throws ObvarelServiceException;
}
