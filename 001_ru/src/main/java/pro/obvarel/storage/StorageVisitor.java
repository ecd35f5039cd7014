/*
 * Declares what a store accepts and hands back: 31 visit overloads plus save, visitDeleted and
 * rollback methods for incoming records, then flush, and waitForPacket for reading the oldest
 * pending record. The static type of the argument fixes at compile time which visit overload runs,
 * so a bare null argument does not compile against visit. A pending record comes back as a
 * StorageHandle. Its StorageRecord is run against the client through execute, and the resulting
 * ServerResult is passed back through store.
 */
package pro.obvarel.storage;

import java.util.UUID;

import pro.obvarel.model.encashment.EncashmentDto;
import pro.obvarel.model.pacs.cell.PacsCellOpenRequestDto;
import pro.obvarel.model.point.info.PointEvent;
import pro.obvarel.model.point.info.SoftwareVersion;
import pro.obvarel.model.point.info.SystemInfo;
import pro.obvarel.model.point.network.NetworkDevices;
import pro.obvarel.model.point.postamat.ClientBoxOpening;
import pro.obvarel.model.point.postamat.CourierBoxOpening;
import pro.obvarel.model.point.postamat.PostamatSession;
import pro.obvarel.model.point.postamat.cell.MarkRpoInCellAsLost;
import pro.obvarel.model.point.postamat.delivery.DeliveryCellExtraction;
import pro.obvarel.model.point.postamat.delivery.FormOrder;
import pro.obvarel.model.point.postamat.delivery.PostamatDeliveryOrderPayment;
import pro.obvarel.model.point.postamat.courier.operation.load.CourierLoadBoxes;
import pro.obvarel.model.point.postamat.courier.operation.load.CourierLoadOperation;
import pro.obvarel.model.point.postamat.dto.ExtractClientRateDto;
import pro.obvarel.model.point.postamat.dto.ReportBadCellDto;
import pro.obvarel.model.point.postamat.inventory.tracking.InventoryTracking;
import pro.obvarel.model.point.postamat.luggage.storage.PaidStorageExtension;
import pro.obvarel.model.point.postamat.luggage.storage.PaidStorageOperation;
import pro.obvarel.model.point.postamat.luggage.storage.PaidStorageOperationAction;
import pro.obvarel.model.point.postamat.rent.action.RentClientAction;
import pro.obvarel.model.point.postamat.rent.action.RentCourierAction;
import pro.obvarel.model.point.status.GuiStatus;
import pro.obvarel.model.point.status.SensorTemp;
import pro.obvarel.model.command.dto.CommandResultDto;
import pro.obvarel.model.sale.CancelPaymentDto;
import pro.obvarel.model.sale.PointDeviceDocumentDto;
import pro.obvarel.model2.sale.SaleDto;
import pro.obvarel.model2.sale.loyalty.LoyaltyOperationDto;
import pro.obvarel.model2.sale.payment.ext.ExtPaymentOperationsDto;
import pro.obvarel.model2.sale.payment.sbp.SbpOperationDto;

import ru.ralriro.model.hardware.DeviceInfo;
import ru.ralriro.model.hardware.DeviceState;
import ru.ralriro.model.locker.controller.ControllerLinesState;
import ru.ralriro.model.locker.controller.ControllerState;

public interface StorageVisitor {

  void visit(PointEvent pointObject);

  void visit(NetworkDevices network);

  void visit(SystemInfo info);

  void visit(SoftwareVersion version);

  /**
   * DeviceInfo, DeviceState and the two controller types come from the ru.ralriro hardware model,
   * not the pro.obvarel model.
   */
  void visit(DeviceInfo deviceInfo);

  void visit(DeviceState state);


  void visit(ControllerState state);

  void visit(ControllerLinesState state);

  void visit(ClientBoxOpening box);

  void visit(ExtractClientRateDto rate);

  void flush();

  void visit(PostamatSession session);

  void visit(PostamatDeliveryOrderPayment record);

  void visit(DeliveryCellExtraction record);

  void visit(CourierLoadBoxes command);

  void visit(CourierLoadOperation record);

  void visit(CourierBoxOpening cmd);

  /**
   * Takes the same type as visit(CourierLoadOperation); it needs its own name because Java cannot
   * overload twice on one parameter type.
   */
  void visitDeleted(CourierLoadOperation deletedLoadRecords);

  void visit(UUID recordId);

  /**
   * The save overloads are resolved like visit, by static argument type;
   * save(PacsCellOpenRequestDto) and save(EncashmentDto) belong to the same group.
   */
  void save(RentClientAction action);

  void save(RentCourierAction action);

  void visit(PaidStorageOperation record);

  void visit(PaidStorageOperationAction record);

  void visit(PaidStorageExtension record);

  void visit(FormOrder record);

  /**
   * SaleDto, SbpOperationDto and the two rollback types come from the model2 packages.
   */
  void visit(SaleDto record);

  void visit(ReportBadCellDto record);

  /**
   * Returns the oldest record without removing it, waiting up to timeoutSec seconds while the
   * storage is empty; null when nothing came.
   */
  StorageHandle waitForPacket(int timeoutSec) throws InterruptedException;

  void visit(GuiStatus guiStatus);

  void visit(CommandResultDto result);

  void save(PacsCellOpenRequestDto event);

  void visit(SbpOperationDto record);

  void save(EncashmentDto withdrawal);

  void visit(CancelPaymentDto event);

  void visit(InventoryTracking event);

  void visit(SensorTemp event);

  void visit(PointDeviceDocumentDto record);

  void visit(MarkRpoInCellAsLost event);

  /**
   * rollback has two overloads, picked by the static type of the DTO as with visit.
   */
  void rollback(LoyaltyOperationDto record);

  void rollback(ExtPaymentOperationsDto record);
}
