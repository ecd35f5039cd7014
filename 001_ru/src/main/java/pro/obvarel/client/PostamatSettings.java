package pro.obvarel.client;

import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.postamat.settings.cell.CellLock;
import pro.obvarel.model.point.postamat.settings.cell.CellSettings;

/**
 * Sends cell settings and cell locks. Each returns a result without data and throws on service
 * errors.
 */
public interface PostamatSettings {

    ServerResult<Void> sendCellSettings(DataPacket<CellSettings> packet) throws ObvarelServiceException;

    ServerResult<Void> sendCellLock(DataPacket<CellLock> packet) throws ObvarelServiceException;
}
