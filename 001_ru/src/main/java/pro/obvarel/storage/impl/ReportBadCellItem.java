/*
 * Queue record holding a ReportBadCellDto under path "prbc". Executing it sends the report to the
 * postamat controller's bad-cell call.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.postamat.dto.ReportBadCellDto;
import pro.obvarel.storage.StorageRecord;

/**
 * Элемент сообщения о проблеме с ячейкой для хранения в очереди отправки
 */
@Endpoint(path = "prbc")
public class ReportBadCellItem extends StorageRecord<ReportBadCellDto> {
    /**
     * Stores the id and report via the StorageRecord constructor.
     */
    public ReportBadCellItem(int id, ReportBadCellDto data) {
        super(id, data);
    }

    /**
     * Sends a DataPacket of the inherited id, code 23, the created value and the report, and
     * returns the controller's result. Any ObvarelServiceException is passed up to the caller.
     */
    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        return client.getPostamatController().sendReportBadCell(
                new DataPacket<>(id,
                        23, created, data));
    }

    @Override
    public String toString() {
        return "ReportBadCellItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
