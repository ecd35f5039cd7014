/*
 * Turns point data handed in through the StorageVisitor callbacks into typed records and holds
 * them in one FIFO queue for sending. Each record gets an id from a counter persisted in
 * counter.bin in the same directory; most records are also written to their own file. A consumer
 * peeks at the head with waitForPacket, and removeFirst drops the head; both sides share one lock,
 * which is also used for wait/notify. Every queue change publishes a new StorageMetrics snapshot
 * (size and the head's creation time) to the registered listeners. load() rebuilds the queue from
 * files left on disk, and subclasses choose the file format through createItem, loadItem and
 * getExtension.
 */
package pro.obvarel.storage.impl;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.model.command.dto.CommandResultDto;
import pro.obvarel.model.encashment.EncashmentDto;
import pro.obvarel.model.pacs.cell.PacsCellOpenRequestDto;
import pro.obvarel.model.point.postamat.ClientBoxOpening;
import pro.obvarel.model.point.postamat.CourierBoxOpening;
import pro.obvarel.model.point.postamat.PostamatSession;
import pro.obvarel.model.point.postamat.delivery.DeliveryCellExtraction;
import pro.obvarel.model.point.postamat.delivery.FormOrder;
import pro.obvarel.model.point.postamat.delivery.PostamatDeliveryOrderPayment;
import pro.obvarel.model.point.postamat.courier.operation.load.CourierLoadBoxes;
import pro.obvarel.model.point.postamat.courier.operation.load.CourierLoadOperation;
import pro.obvarel.model.point.postamat.dto.ExtractClientRateDto;
import pro.obvarel.model.point.postamat.dto.ReportBadCellDto;
import pro.obvarel.model.point.postamat.inventory.tracking.InventoryTracking;
import pro.obvarel.model.point.postamat.cell.MarkRpoInCellAsLost;
import pro.obvarel.model.point.postamat.luggage.storage.PaidStorageExtension;
import pro.obvarel.model.point.postamat.luggage.storage.PaidStorageOperation;
import pro.obvarel.model.point.postamat.luggage.storage.PaidStorageOperationAction;
import pro.obvarel.model.point.postamat.rent.action.RentClientAction;
import pro.obvarel.model.point.postamat.rent.action.RentCourierAction;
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
import pro.obvarel.model2.sale.payment.sbp.SbpOperationDto;
import pro.obvarel.storage.StorageHandle;
import pro.obvarel.storage.StorageMetrics;
import pro.obvarel.storage.StorageMetricsListener;
import pro.obvarel.storage.StorageRecord;
import pro.obvarel.storage.StorageVisitor;

import ru.ralriro.model.hardware.DeviceInfo;
import ru.ralriro.model.hardware.DeviceState;
import ru.ralriro.model.locker.controller.ControllerLinesState;
import ru.ralriro.model.locker.controller.ControllerState;

/**
 * Every visit, save, rollback and visitDeleted method below follows the same steps: it rejects
 * null, wraps the value in a record with the next id, and queues it with or without a file.
 */
abstract class AbstractStorage implements StorageVisitor {

    private static final Logger log = LoggerFactory.getLogger(AbstractStorage.class);

    /**
     * Directory that holds the record files and counter.bin; the constructor checks that it
     * exists.
     */
    private final File dir;
    /**
     * Head is the oldest queued record; addItem and removeFirst change it only while holding lock.
     */
    private final Queue<StorageHandle> queue = new LinkedList<>();
    private final Set<StorageMetricsListener> listeners = new LinkedHashSet<>();
    private final Set<Object> addedData = new LinkedHashSet<>();
    /**
     * Id source; next() advances and rewrites counter.bin on every call, so ids keep increasing
     * across restarts.
     */
    private final StorageCounter counter;

    /**
     * Latest snapshot sent to listeners; it is replaced, never mutated, on each queue change.
     */
    private StorageMetrics metrics;

    /**
     * Monitor for the queue and for the wait/notify handshake between addItem, removeFirst and
     * waitForPacket.
     */
    private final Object lock = new Object();

    /**
     * Fails fast on a null or non-directory path; StorageCounter only remembers its file here and
     * reads it on first use.
     */
    public AbstractStorage(File dir) {
        if (dir == null) {
            throw new IllegalArgumentException("Dir is null");
        }
        if (!dir.isDirectory()) {
            throw new IllegalArgumentException("Directory is not exist");
        }
        this.dir = dir;
        counter = new StorageCounter(new File(dir, "counter.bin"));
    }

    protected List<StorageRecord> load() { // find all files and sort to create in fifo order
        log.info("Load files");
        // Accepts names like 00000000042_ev.json: exactly 11 digits, an underscore, 2 to 5
        // lowercase letters, then json or bin; anything else in the directory, including
        // counter.bin, is ignored.
        File[] files = dir.listFiles((dir, name) -> name.matches("\\d{11}_[a-z]{2,5}\\.(json|bin)"));
        List<StorageRecord> result = new LinkedList<>();
        if (files != null && files.length > 0) {
            // Zero padding makes name order equal id order, so 00000000009_ev.json sorts before
            // 00000000010_ev.json and the queue is rebuilt oldest first.
            Arrays.sort(files);
            int max = 0;
            for (File file : files) {
                log.info("Try to load: {}", file.getAbsolutePath());
                QueueFile qFile = new QueueFile(file);
                // A file whose stored hash does not match is deleted and never queued, which drops
                // files left half-written.
                if (qFile.isHashValid()) {
                    log.info("Valid file");
                    // Splitting 00000000042_ev.json on underscore or dot gives [00000000042, ev,
                    // json]; values[1] is the type suffix used to pick the record class.
                    String[] values = file.getName().split("_|\\.");
                    try {
                        // An IOException here is only logged: that file is skipped but left on
                        // disk, and loading goes on with the next file.
                        StorageRecord item = loadItem(file, ItemTypeRegistry.findClassBySuffix(values[1]));
                        queue.add(new QueueItemHolderImpl(item, this, qFile)); // create handle and add
                        result.add(item);
                        // Tracks the highest loaded id so the counter can be moved past it below.
                        if (item.getId() > max) {
                            max = item.getId();
                        }
                    } catch (IOException e) {
                        log.error("Error on load", e);
                    }
                } else {
                    log.info("Delete wrong file");
                    qFile.delete();
                }
            }
            log.info("Counter id: {}, max id: {}", counter.getValue(), max);
            // Raises but never lowers the counter: with counter 5 and max 42 it is set to 42, so
            // the next new record gets 43 and no reloaded file name is reused.
            if (counter.getValue() < max) {
                log.info("Update counter to value: {}", max);
                counter.setValue(max);
            }
            log.info("Done!");
        } else {
            log.info("Directory is empty");
        }
        // Runs even for an empty directory, so listeners receive size 0 and a null head time.
        updateMetrics();
        return result;
    }

    @Override
    public void visit(PointEvent event) {
        validateData(event);
        addItem(new EventItem(nextId(), event), true);
    }

    @Override
    public void visit(NetworkDevices networkDevicesDto) {
        validateData(networkDevicesDto);
        addItem(new NetworkInterfacesItem(nextId(), networkDevicesDto), false);
    }

    @Override
    public void visit(SystemInfo systemInfo) {
        validateData(systemInfo);
        addItem(new SystemInfoItem(nextId(), systemInfo), false);
    }

    @Override
    public void visit(SoftwareVersion softwareVersion) {
        validateData(softwareVersion);
        addItem(new SoftwareVersionItem(nextId(), softwareVersion), false);
    }

    @Override
    public void visit(DeviceInfo deviceInfo) {
        validateData(deviceInfo);
        addItem(new DeviceInfoItem(nextId(), deviceInfo), false);
    }

    @Override
    public void visit(DeviceState deviceState) {
        validateData(deviceState);
        addItem(new DeviceStateItem(nextId(), deviceState), false);
    }

    @Override
    public void visit(ControllerState controllerState) {
        validateData(controllerState);
        addItem(new ControllerStateItem(nextId(), controllerState), true);
    }

    @Override
    public void visit(ControllerLinesState controllerLinesState) {
        validateData(controllerLinesState);
        addItem(new ControllerLinesStateItem(nextId(), controllerLinesState), true);
    }

    @Override
    public void visit(ClientBoxOpening givingBoxesEvent) {
        validateData(givingBoxesEvent);
        addItem(new PostamatClientGiveBoxesItem(nextId(), givingBoxesEvent), true);
    }

    @Override
    public void visit(ExtractClientRateDto extractClientRateDto) {
        validateData(extractClientRateDto);
        addItem(new ExtractClientRateItem(nextId(), extractClientRateDto), true);
    }

    @Override
    public void flush() {
        addItem(new PingRequestItem(nextId()), false);
    }

    @Override
    public void visit(PostamatSession postamatSession) {
        validateData(postamatSession);
        addItem(new PostamatOpenSessionItem(nextId(), postamatSession), true);
    }

    @Override
    public void visit(UUID uuidMainSession) {
        validateData(uuidMainSession);
        addItem(new PostamatCloseSessionItem(nextId(), uuidMainSession), true);
    }

    @Override
    public void visit(PostamatDeliveryOrderPayment postamatDeliveryOrderPayment) {
        validateData(postamatDeliveryOrderPayment);
        addItem(new PostamatDeliveryOrderPaymentItem(nextId(), postamatDeliveryOrderPayment), true);
    }

    @Override
    public void save(RentClientAction rentClientAction) {
        validateData(rentClientAction);
        addItem(new RentClientActionItem(nextId(), rentClientAction), true);
    }

    @Override
    public void save(RentCourierAction rentCourierAction) {
        validateData(rentCourierAction);
        addItem(new RentCourierActionItem(nextId(), rentCourierAction), true);
    }

    @Override
    public void visit(PaidStorageOperation paidStorageOperationDto) {
        validateData(paidStorageOperationDto);
        addItem(new LuggagePaidStorageOperationItem(nextId(), paidStorageOperationDto), true);
    }

    @Override
    public void visit(PaidStorageOperationAction paidStorageOperationActionDto) {
        validateData(paidStorageOperationActionDto);
        addItem(new LuggagePaidOperationActionItem(nextId(), paidStorageOperationActionDto), true);
    }

    @Override
    public void visit(PaidStorageExtension paidStorageExtensionAction) {
        validateData(paidStorageExtensionAction);
        addItem(new LuggageExtensionPaidOperationItem(nextId(), paidStorageExtensionAction), true);
    }

    @Override
    public void visit(FormOrder formOrderDto) {
        validateData(formOrderDto);
        addItem(new FormOrderItem(nextId(), formOrderDto), true);
    }

    @Override
    public void visit(SaleDto saleDto) {
        validateData(saleDto);
        addItem(new SaleDtoItem(nextId(), saleDto), true);
    }

    @Override
    public void visit(DeliveryCellExtraction deliveryCellExtractionDto) {
        validateData(deliveryCellExtractionDto);
        addItem(new DeliveryCellExtractionItem(nextId(), deliveryCellExtractionDto), true);
    }

    @Override
    public void visit(CourierLoadBoxes courierLoadBoxesDto) {
        validateData(courierLoadBoxesDto);
        addItem(new PostamatCourierLoadBoxesDtoItem(nextId(), courierLoadBoxesDto), true);
    }

    @Override
    public void visit(CourierLoadOperation courierLoadOperationDto) {
        validateData(courierLoadOperationDto);
        addItem(new PostamatCourierLoadOperationDtoItem(nextId(), courierLoadOperationDto), true);
    }


    @Override
    public void visit(CourierBoxOpening courierGivingBoxesEvent) {
        validateData(courierGivingBoxesEvent);
        addItem(new PostamatCourierGiveBoxesItem(nextId(), courierGivingBoxesEvent), true);
    }

    @Override
    public void visit(ReportBadCellDto reportBadCellDto) {
        validateData(reportBadCellDto);
        addItem(new ReportBadCellItem(nextId(), reportBadCellDto), true);
    }

    @Override
    public void visit(GuiStatus guiStatusDto) {
        validateData(guiStatusDto);
        addItem(new GuiStatusItem(nextId(), guiStatusDto), true);
    }

    @Override
    public void visit(CommandResultDto commandResultDto) {
        validateData(commandResultDto);
        addItem(new CommandResultItem(nextId(), commandResultDto), true);
    }

    @Override
    public void save(PacsCellOpenRequestDto pacsCellOpenRequestDto) {
        validateData(pacsCellOpenRequestDto);
        addItem(new PointOperationItem(nextId(), pacsCellOpenRequestDto), true);
    }

    @Override
    public void visit(SbpOperationDto sbpOperationsDto) {
        validateData(sbpOperationsDto);
        addItem(new SbpPaymentCancelRequestItem(nextId(), sbpOperationsDto), true);
    }

    @Override
    public void save(EncashmentDto encashmentDto) {
        validateData(encashmentDto);
        addItem(new EncashmentItem(nextId(), encashmentDto), true);
    }

    @Override
    public void visit(CancelPaymentDto cancelPaymentDto) {
        validateData(cancelPaymentDto);
        addItem(new CancelPaymentItem(nextId(), cancelPaymentDto), true);
    }

    @Override
    public void visit(InventoryTracking inventoryTracking) {
        validateData(inventoryTracking);
        addItem(new InventoryTrackingItem(nextId(), inventoryTracking), true);
    }

    @Override
    public void visit(SensorTemp sensorTempDto) {
        validateData(sensorTempDto);
        addItem(new TerminalStateItem(nextId(), sensorTempDto), true);
    }

    @Override
    public void visit(PointDeviceDocumentDto pointDeviceDocumentDto) {
        validateData(pointDeviceDocumentDto);
        addItem(new PointDeviceDocumentItem(nextId(), pointDeviceDocumentDto), true);
    }

    @Override
    public void visitDeleted(CourierLoadOperation courierLoadOperation) {
        validateData(courierLoadOperation);
        addItem(new PostamatCourierLostShipmentsItem(nextId(), courierLoadOperation), true);
    }

    @Override
    public void visit(MarkRpoInCellAsLost markRpoInCellAsLostManualAction) {
        validateData(markRpoInCellAsLostManualAction);
        addItem(new PostamatLockOperationItem(nextId(), markRpoInCellAsLostManualAction), true);
    }

    @Override
    public void rollback(LoyaltyOperationDto loyaltyOperationDto) {
        validateData(loyaltyOperationDto);
        addItem(new LoyaltyOperationItem(nextId(), loyaltyOperationDto), true);
    }

    @Override
    public void rollback(ExtPaymentOperationsDto extPaymentOperationsDto) {
        validateData(extPaymentOperationsDto);
        addItem(new ExtPaymentOperationsItem(nextId(), extPaymentOperationsDto), true);
    }

    /**
     * Under lock, optionally writes the record to disk, appends it to the queue, publishes metrics
     * and wakes waiters; the file exists before the record can be seen in the queue.
     */
    private void addItem(StorageRecord data, boolean persist) {
        synchronized (lock) {
            QueueFile file = null;
            if (persist) { // need persist item
                String suffix = ItemTypeRegistry.findSuffixByClass(data.getClass());
                // Builds the name load() expects: id 42, suffix ev and extension json give
                // 00000000042_ev.json; ids wrap before Integer.MAX_VALUE (10 digits), so 11 digits
                // always suffice.
                file = new QueueFile(new File(dir, String.format("%011d_%s.%s", data.getId(), suffix, getExtension())));
                createItem(data, file);
                // The hash is written only after the content, so a crash between the two leaves a
                // file that load() treats as invalid and deletes.
                file.writeHash();
            }
            // Non-persisted records get a null file in their handle.
            queue.add(new QueueItemHolderImpl(data, this, file)); // create handle and add
            updateMetrics();
            lock.notifyAll(); // notify if poll was waiting
        }
    }

    @Override
    public StorageHandle waitForPacket(int timeoutSec) throws InterruptedException {
        StorageHandle handle;
        synchronized (lock) {
            if (queue.isEmpty()) { // waiting until anybody full storage or timeout
                // Converts in long so large values do not overflow, e.g. 30 becomes 30000 ms; 0
                // waits until notified, and a negative value makes wait throw
                // IllegalArgumentException.
                lock.wait(timeoutSec * 1000L);
            }
            // Read again after waking, because the wake-up may come from removeFirst or from the
            // timeout and the queue can still be empty.
            handle = queue.peek(); // return head value without removing it
        }
        return handle;
    }

    /**
     * Logs before checking, so a null is logged as well as rejected.
     */
    private static void validateData(Object data) {
        log.info("Add {}", data);
        if (data == null) {
            throw new IllegalArgumentException("Data not must be null");
        }
    }

    /**
     * Drops the head; on an empty queue poll returns null and only the metrics and notify run. It
     * does not delete the record's file.
     */
    void removeFirst() {
        log.info("Remove first");
        synchronized (lock) {
            queue.poll();
            updateMetrics();
            lock.notifyAll(); // notify if puller need it
        }
    }

    /**
     * Size plus the head's creation time, or null when empty; listeners are called in registration
     * order because the set is a LinkedHashSet.
     */
    private synchronized void updateMetrics() {
        metrics = new StorageMetrics(queue.size(), queue.isEmpty() ? null
                : queue.peek().getRecord().getCreated());
        log.info("Update new metrics: {}", metrics);
        listeners.forEach(listener -> listener.accept(metrics));
    }

    /**
     * Each call advances the counter and rewrites counter.bin, even when the record is not
     * persisted.
     */
    private int nextId() {
        return counter.next();
    }

    /**
     * Must write the record into the given file; addItem writes the hash after this returns.
     */
    protected abstract StorageHandle createItem(StorageRecord item, QueueFile file);

    /**
     * Reads a record of the given class back from a file matched by load(); an IOException makes
     * load() skip that file.
     */
    protected abstract <T extends StorageRecord> StorageRecord loadItem(File file, Class<T> dtoClass) throws IOException;

    /**
     * load() only finds files whose extension is json or bin, so records saved under any other
     * extension are never reloaded.
     */
    protected abstract String getExtension();
}
