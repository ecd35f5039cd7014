/*
 * Client contract for sending point data to the server: system and software information, network
 * and hardware devices, events, sales and payments, GUI and terminal status, command results, cell
 * open requests, encashments and loyalty operations. There is one method per payload type.
 */
package pro.obvarel.client;

import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.command.dto.CommandResultDto;
import pro.obvarel.model.encashment.EncashmentDto;
import pro.obvarel.model.pacs.cell.PacsCellOpenRequestDto;
import pro.obvarel.model.point.info.PointEvent;
import pro.obvarel.model.point.info.SoftwareVersion;
import pro.obvarel.model.point.info.SystemInfo;
import pro.obvarel.model.point.network.NetworkDevices;
import pro.obvarel.model.point.status.GuiStatus;
import pro.obvarel.model.point.status.SensorTemp;
import pro.obvarel.model.sale.CancelPaymentDto;
import pro.obvarel.model.sale.PointDeviceDocumentDto;
import pro.obvarel.model2.sale.SaleDto;
import pro.obvarel.model2.sale.loyalty.LoyaltyOperationDto;
import pro.obvarel.model2.sale.payment.ext.ExtPaymentOperationsDto;

import ru.ralriro.model.hardware.DeviceInfo;
import ru.ralriro.model.hardware.DeviceState;

/**
 * Uploads of point data, each wrapped in a DataPacket. A failed result returns normally, while a
 * service error throws ObvarelServiceException, so callers must handle both.
 */
public interface OperationsApi {

    /**
     * Sends one SystemInfo payload wrapped in a DataPacket and returns a result with no data.
     */
    ServerResult<Void> sendSystemInfo(DataPacket<SystemInfo> model) throws ObvarelServiceException;

    ServerResult<Void> sendSoftwareVersion(DataPacket<SoftwareVersion> model) throws ObvarelServiceException;

    ServerResult<Void> sendNetworkDevices(DataPacket<NetworkDevices> model) throws ObvarelServiceException;

    /**
     * The device info and device state types come from the separate hardware model package, not
     * from the point model.
     */
    ServerResult<Void> sendDeviceInfo(DataPacket<DeviceInfo> model) throws ObvarelServiceException;

    ServerResult<Void> sendDeviceState(DataPacket<DeviceState> model) throws ObvarelServiceException;

    /**
     * Sends a single point event per call.
     */
    ServerResult<Void> sendEvent(DataPacket<PointEvent> model) throws ObvarelServiceException;

    /**
     * The sale, ext payment and loyalty payloads use types from the model2 packages, while cancel
     * payment and device document use the model package.
     */
    ServerResult<Void> sendSale(DataPacket<SaleDto> model) throws ObvarelServiceException;

    ServerResult<Void> sendPointDeviceDocument(DataPacket<PointDeviceDocumentDto> model) throws ObvarelServiceException;

    /**
     * Sends a payment cancellation as its own packet, separate from the sale.
     */
    ServerResult<Void> sendCancelPayment(DataPacket<CancelPaymentDto> model) throws ObvarelServiceException;

    ServerResult<Void> sendExtPaymentOperations(DataPacket<ExtPaymentOperationsDto> model) throws ObvarelServiceException;

    ServerResult<Void> sendGuiStatus(DataPacket<GuiStatus> model) throws ObvarelServiceException;

    /**
     * The terminal state is sent as a SensorTemp payload.
     */
    ServerResult<Void> sendTerminalState(DataPacket<SensorTemp> model) throws ObvarelServiceException;

    /**
     * Reports the result of a command back to the server as a CommandResultDto.
     */
    ServerResult<Void> sendCommandResult(DataPacket<CommandResultDto> model) throws ObvarelServiceException;

    /**
     * Sends a request to open a cell, as a PacsCellOpenRequestDto.
     */
    ServerResult<Void> sendPacsCellOpenRequest(DataPacket<PacsCellOpenRequestDto> model) throws ObvarelServiceException;

    /**
     * Sends one encashment record per call.
     */
    ServerResult<Void> sendEncashment(DataPacket<EncashmentDto> model) throws ObvarelServiceException;

    ServerResult<Void> sendLoyaltyOperation(DataPacket<LoyaltyOperationDto> model) throws ObvarelServiceException;
}
