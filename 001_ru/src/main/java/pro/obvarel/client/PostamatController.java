/*
 * Client contract for postamat traffic. It reports controller and line states, opens and closes
 * sessions, and sends box openings for clients and couriers, delivery extractions, payments and
 * order forming. It also covers courier loads and lost shipments, lost or bad cells, and inventory
 * tracking. One lookup fetches a client operation by pin code.
 */
package pro.obvarel.client;

import java.util.UUID;

import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.postamat.ClientBoxOpening;
import pro.obvarel.model.point.postamat.CourierBoxOpening;
import pro.obvarel.model.point.postamat.PostamatSession;
import pro.obvarel.model.point.postamat.cell.MarkRpoInCellAsLost;
import pro.obvarel.model.point.postamat.courier.operation.load.CourierLoadBoxes;
import pro.obvarel.model.point.postamat.courier.operation.load.CourierLoadOperation;
import pro.obvarel.model.point.postamat.delivery.DeliveryCellExtraction;
import pro.obvarel.model.point.postamat.delivery.FormOrder;
import pro.obvarel.model.point.postamat.delivery.PostamatDeliveryOrderPayment;
import pro.obvarel.model.point.postamat.dto.ExtractClientRateDto;
import pro.obvarel.model.point.postamat.dto.ReportBadCellDto;
import pro.obvarel.model.point.postamat.inventory.tracking.InventoryTracking;
import pro.obvarel.model.point.postamat.operation.dto.PostamatClientOperationDto;

import ru.ralriro.model.locker.controller.ControllerLinesState;
import ru.ralriro.model.locker.controller.ControllerState;

/**
 * Senders for controller, session, cell and order packets, plus one fetch. Every send returns a
 * result without data and throws on service errors.
 */
public interface PostamatController {

    /**
     * The controller state and line state types come from the locker controller model package.
     */
    ServerResult<Void> sendControllerState(DataPacket<ControllerState> packet) throws ObvarelServiceException;

    /**
     * Sends the state of the controller's lines, separate from the overall controller state.
     */
    ServerResult<Void> sendControllerLinesState(DataPacket<ControllerLinesState> packet) throws ObvarelServiceException;

    /**
     * Opens a session by sending the full PostamatSession; closing it sends only the UUID.
     */
    ServerResult<Void> sendOpenSession(DataPacket<PostamatSession> model) throws ObvarelServiceException;

    /**
     * Sends only the UUID of the session being closed.
     */
    ServerResult<Void> sendCloseSession(DataPacket<UUID> model) throws ObvarelServiceException;

    /**
     * Sends a box opening for a client, as a ClientBoxOpening.
     */
    ServerResult<Void> sendClientGiveBoxes(DataPacket<ClientBoxOpening> model) throws ObvarelServiceException;

    /**
     * Sends a client rate, as an ExtractClientRateDto.
     */
    ServerResult<Void> sendExtractClientRate(DataPacket<ExtractClientRateDto> model) throws ObvarelServiceException;

    /**
     * Sends the extraction of a delivery from a cell.
     */
    ServerResult<Void> sendDeliveryCellExtraction(DataPacket<DeliveryCellExtraction> model) throws ObvarelServiceException;

    /**
     * Sends a box opening for a courier, as a CourierBoxOpening, separate from the client variant.
     */
    ServerResult<Void> sendCourierGiveBoxes(DataPacket<CourierBoxOpening> model) throws ObvarelServiceException;

    /**
     * Sends a payment for a postamat delivery order.
     */
    ServerResult<Void> sendDeliveryOrderPayment(DataPacket<PostamatDeliveryOrderPayment> model) throws ObvarelServiceException;

    /**
     * Sends a FormOrder payload.
     */
    ServerResult<Void> sendFormOrder(DataPacket<FormOrder> model) throws ObvarelServiceException;

    /**
     * Sends the boxes a courier loads, separate from the load operation sent by the next method.
     */
    ServerResult<Void> sendCourierLoadBoxes(DataPacket<CourierLoadBoxes> model) throws ObvarelServiceException;

    /**
     * sendCourierLoadOperation and sendCourierLostShipments take the same CourierLoadOperation
     * type, so the method alone decides which call is made.
     */
    ServerResult<Void> sendCourierLoadOperation(DataPacket<CourierLoadOperation> model) throws ObvarelServiceException;

    /**
     * Uses the same payload type as sendCourierLoadOperation.
     */
    ServerResult<Void> sendCourierLostShipments(DataPacket<CourierLoadOperation> model) throws ObvarelServiceException;

    /**
     * Marks an item in a cell as lost by sending a MarkRpoInCellAsLost payload.
     */
    ServerResult<Void> sendMarkRpoInCellAsLost(DataPacket<MarkRpoInCellAsLost> model) throws ObvarelServiceException;

    /**
     * Reports a bad cell, as a ReportBadCellDto.
     */
    ServerResult<Void> sendReportBadCell(DataPacket<ReportBadCellDto> model) throws ObvarelServiceException;

    /**
     * Sends one inventory tracking record.
     */
    ServerResult<Void> sendInventoryTracking(DataPacket<InventoryTracking> model) throws ObvarelServiceException;

    /**
     * Unlike the senders, this takes a plain pin code string rather than a DataPacket and returns
     * the found operation as result data.
     */
    ServerResult<PostamatClientOperationDto> findOperationByCode(String pinCode) throws ObvarelServiceException;
}
