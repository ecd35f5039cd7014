package pro.obvarel.client;

import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.command.record.PointRecord;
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

    ServerResult<Void> sendDeviceReport(DataPacket<SystemInfo> model) throws ObvarelServiceException;

    /**
     * Sends a SoftwareVersion. Several method names here do not match their payload type, so
     * choose a method by its parameter.
     */
    ServerResult<Void> sendDeviceEvent(DataPacket<SoftwareVersion> model) throws ObvarelServiceException;

    /**
     * The packet holds NetworkDevices.
     */
    ServerResult<Void> sendDeviceLog(DataPacket<NetworkDevices> model) throws ObvarelServiceException;

    ServerResult<Void> sendDeviceInfo(DataPacket<DeviceInfo> model) throws ObvarelServiceException;

    ServerResult<Void> sendDeviceState(DataPacket<DeviceState> model) throws ObvarelServiceException;

    /**
     * The packet holds a PointEvent.
     */
    ServerResult<Void> sendDeviceStatus(DataPacket<PointEvent> model) throws ObvarelServiceException;

    ServerResult<Void> sendSale(DataPacket<SaleDto> model) throws ObvarelServiceException;

    ServerResult<Void> sendDeviceDocument(DataPacket<PointDeviceDocumentDto> model) throws ObvarelServiceException;

    ServerResult<Void> sendCancelPayment(DataPacket<CancelPaymentDto> model) throws ObvarelServiceException;

    ServerResult<Void> sendExtPayment(DataPacket<ExtPaymentOperationsDto> model) throws ObvarelServiceException;

    /**
     * The packet holds a GuiStatus.
     */
    ServerResult<Void> sendPointAction(DataPacket<GuiStatus> model) throws ObvarelServiceException;

    /**
     * The packet holds a SensorTemp.
     */
    ServerResult<Void> sendPointCommand(DataPacket<SensorTemp> model) throws ObvarelServiceException;

    ServerResult<Void> sendPointRecord(DataPacket<PointRecord> model) throws ObvarelServiceException;

    /**
     * The packet holds a PacsCellOpenRequestDto.
     */
    ServerResult<Void> sendPointNotice(DataPacket<PacsCellOpenRequestDto> model) throws ObvarelServiceException;

    ServerResult<Void> sendEncashment(DataPacket<EncashmentDto> model) throws ObvarelServiceException;

    ServerResult<Void> sendLoyaltyOperation(DataPacket<LoyaltyOperationDto> model) throws ObvarelServiceException;
}
