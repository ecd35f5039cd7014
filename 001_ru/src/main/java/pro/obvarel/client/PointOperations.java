/*
 * Sends one uploaded command file as a point operation; unlike most senders here, the payload is
 * not wrapped in a DataPacket.
 */
package pro.obvarel.client;

import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.upload.UploadCommandFile;

public interface PointOperations {

    ServerResult<Void> sendPointOperation(UploadCommandFile operation) throws ObvarelServiceException;
}
