package pro.obvarel.client;

import java.util.UUID;

import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.postamat.ClientBoxOpening;
import pro.obvarel.model.point.postamat.CourierBoxOpening;
import pro.obvarel.model.point.postamat.PostamatSession;
import pro.obvarel.model.point.postamat.cell.CellCommand;
import pro.obvarel.model.point.postamat.cell.CellOperation;
import pro.obvarel.model.point.postamat.cell.CellTask;
import pro.obvarel.model.point.postamat.cell.task.exec.report.TaskReport;
import pro.obvarel.model.point.postamat.cell.task.exec.report.TaskResult;
import pro.obvarel.model.point.postamat.cell.task.info.CellInfo;
import pro.obvarel.model.point.postamat.diagnostics.CellDiagnostics;
import pro.obvarel.model.point.postamat.inventory.tracking.InventoryTracking;
import pro.obvarel.model.point.postamat.status.PostamatEvent;
import pro.obvarel.model.point.postamat.status.PostamatInfo;

import ru.ralriro.model.locker.controller.ControllerLinesState;
import ru.ralriro.model.locker.controller.ControllerState;

/**
 * Senders for controller, cell and task packets, plus one fetch. Every send returns a result
 * without data and throws on service errors.
 */
public interface PostamatController {

    ServerResult<Void> sendControllerState(DataPacket<ControllerState> packet) throws ObvarelServiceException;

    ServerResult<Void> sendControllerLinesState(DataPacket<ControllerLinesState> packet) throws ObvarelServiceException;

    /**
     * The packet holds a PostamatSession.
     */
    ServerResult<Void> sendCellState(DataPacket<PostamatSession> model) throws ObvarelServiceException;

    /**
     * sendCellInfo takes a ClientBoxOpening, while sendCellStatus takes a CourierBoxOpening.
     */
    ServerResult<Void> sendCellInfo(DataPacket<ClientBoxOpening> model) throws ObvarelServiceException;

    ServerResult<Void> sendPostamatEvent(DataPacket<PostamatEvent> model) throws ObvarelServiceException;

    ServerResult<Void> sendCellOperation(DataPacket<CellOperation> model) throws ObvarelServiceException;

    ServerResult<Void> sendCellStatus(DataPacket<CourierBoxOpening> model) throws ObvarelServiceException;

    ServerResult<Void> sendCellCommand(DataPacket<CellCommand> model) throws ObvarelServiceException;

    /**
     * Sends only a task UUID.
     */
    ServerResult<Void> sendTaskId(DataPacket<UUID> model) throws ObvarelServiceException;

    ServerResult<Void> sendCellTask(DataPacket<CellTask> model) throws ObvarelServiceException;

    ServerResult<Void> sendCellTaskResult(DataPacket<TaskResult> model) throws ObvarelServiceException;

    /**
     * sendCellTaskAck and sendCellTaskReport take the same TaskReport type, so the method alone
     * decides which call is made.
     */
    ServerResult<Void> sendCellTaskAck(DataPacket<TaskReport> model) throws ObvarelServiceException;

    ServerResult<Void> sendPostamatInfo(DataPacket<PostamatInfo> model) throws ObvarelServiceException;

    ServerResult<Void> sendCellMeasure(DataPacket<InventoryTracking> model) throws ObvarelServiceException;

    ServerResult<Void> sendCellTaskReport(DataPacket<TaskReport> model) throws ObvarelServiceException;

    ServerResult<Void> sendCellDiagnostics(DataPacket<CellDiagnostics> model) throws ObvarelServiceException;

    /**
     * This is the only call here that returns data. Check isSuccess before reading it.
     */
    ServerResult<CellInfo> fetchCellInfo(String pointId) throws ObvarelServiceException;
}
