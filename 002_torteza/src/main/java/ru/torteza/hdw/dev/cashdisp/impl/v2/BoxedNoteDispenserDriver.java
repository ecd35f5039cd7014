/*
 * Keeps the cash-box model of a note dispenser and sends each box's note dimensions to the device
 * before a payout. The constructor accepts only device class 16, then builds one box group over a
 * single StoreCore: the physical boxes plus a reject box and a jamm box. The two transfer methods
 * move notes from a box to the reject or jamm box and never move more than the stored count.
 * prepareDispense runs DimensionVisitor over the group and calls updateDimensions only when the
 * result differs from the previous call.
 */
package ru.torteza.hdw.dev.cashdisp.impl.v2;

import java.io.IOException;
import java.util.Arrays;

import org.slf4j.Logger;

import ru.ralriro.currency.Denomination;
import ru.ralriro.currency.Dimensions2;
import ru.ralriro.model.hardware.BoxInfo;
import ru.torteza.hardware.currency.set.DenominationSet;
import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hdw.dev.cashdisp.CashDispenserDescriptor;
import ru.torteza.hdw.dev.cashdisp.dispense.BoxReference;
import ru.torteza.hdw.dev.cashdisp.dispense.PayoutWorker;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.cash.BaseBox;
import ru.torteza.storage.cash.Box;
import ru.torteza.storage.cash.BoxGroup;
import ru.torteza.storage.cash.BoxGroup2;
import ru.torteza.storage.cash.BoxUtils;
import ru.torteza.storage.cash.StoreCore;
import ru.torteza.storage.cash.Transfer;
import ru.torteza.storage.io.Serializator;

/**
 * Базовый драйвер банкнотных диспенсеров
 */
public abstract class BoxedNoteDispenserDriver extends PayoutWorker {

    private BoxGroup2 mainStore;
    private Box rejectBox;
    private Box jammBox;
    private StoreCore storage;
    /**
     * The dimensions array from the last successful updateDimensions call. It starts as null, so
     * Arrays.equals fails on the first prepareDispense and the first result is always sent.
     */
    private Dimensions2 prev[];
    private final Logger log;

    public BoxedNoteDispenserDriver(DeviceId deviceId, SerialPort port, Serializator serializator, CashDispenserDescriptor descriptor, Logger log) {
        super(deviceId, port, serializator, descriptor, log);
        this.log = log;
        // Checked after super() because the device id is only available from then on. createStores
        // must also run after this check, since it reads getDeviceId and getDescriptor.
        int dc = deviceId.getDeviceClass();
        if (dc != 16)
            throw new IllegalArgumentException("Wrong device class " + dc);
        createStores();
    }

    private void createStores() {
        DeviceId did = getDeviceId();
        CashDispenserDescriptor descriptor = getDescriptor();
        // The store core is created before any box because every BaseBox below takes it, so all
        // boxes and the group share one StoreCore.
        storage = createStoreCore();
        // physical boxes first, then the reject and jamm boxes
        Box boxes[] = new Box[descriptor.getBoxCount() + 2];
        // Box id equals array index, and each physical box gets a BoxReference with that same
        // index and the descriptor's dispense count.
        for (short i = 0; i < descriptor.getBoxCount(); i++)
            boxes[i] = new BaseBox(i, new BoxInfo(3, descriptor.getBoxCapacity(), 3), storage, new BoxReference(this, i, descriptor.getBoxDispenseCount()));
        // With 4 physical boxes the array length is 6, so the reject box gets id 4 and the jamm
        // box gets id 5.
        rejectBox = boxes[boxes.length - 2] = new BaseBox((short) (boxes.length - 2), new BoxInfo(4, descriptor.getRejectBoxCapacity(), 13), storage);
        jammBox = boxes[boxes.length - 1] = new BaseBox((short) (boxes.length - 1), new BoxInfo(5, 10, 1), storage);
        mainStore = new BoxGroup("CashDispenser." + did.getNumber(), boxes, storage);
    }

    @Override
    public final BoxGroup2 getBoxGroup() {
        return mainStore;
    }

    @Override
    protected final StoreCore getCashStorage() {
        return storage;
    }

    /**
     * Redeclared here so that the box visitors of this package may call it.
     */
    @Override
    protected abstract boolean isBoxLoaded(int boxId);

    @Override
    protected final Transfer transferToReject(int boxId, Denomination denomination, int rejectCount) {
        // The stored count of this denomination in the source box sets the upper limit for the
        // transfer.
        int max = storage.getCount(boxId, denomination);
        log.info("Make transfer to reject, exist: " + max + ", requested: " + rejectCount);
        if (max < rejectCount) {
            notifyProblem("Wrong counts on transfer to REJECT, exist: " + max + ", requested: " + rejectCount);
        }
        // The transfer is capped by Math.min. For example, exist 3 and requested 5 gives a problem
        // notice and a transfer of 3 notes.
        return new Transfer(boxId, rejectBox.getBoxId(), new DenominationSet(denomination, Math.min(rejectCount, max)));
    }

    @Override
    protected final Transfer transferToJam(int boxId, Denomination denomination, int jammCount) {
        int max = storage.getCount(boxId, denomination);
        log.info("Make transfer to jamm, exist: " + max + ", requested: " + jammCount);
        if (max < jammCount) {
            notifyProblem("Wrong counts on transfer to JAMM, exist: " + max + ", requested: " + jammCount);
        }
        // The same cap applies toward the jamm box: the amount is the smaller of jammCount and the
        // stored count.
        return new Transfer(boxId, jammBox.getBoxId(), new DenominationSet(denomination, Math.min(jammCount, max)));
    }

    @Override
    protected final void prepareDispense() throws IOException {
        DimensionVisitor dv = new DimensionVisitor(this, log);
        BoxUtils.visitAll(mainStore, dv);
        // One slot per physical box. Slot i matches box id i because createStores puts physical
        // boxes first. Boxes the visitor skipped get Dimensions2.DEFAULT.
        Dimensions2 dims[] = new Dimensions2[getDescriptor().getBoxCount()];
        for (short i = 0; i < dims.length; i++) {
            Dimensions2 ds = dv.getResult().get(i);
            dims[i] = ds != null ? ds : Dimensions2.DEFAULT;
        }
        // If updateDimensions throws, prev stays unchanged. The next call then finds a difference
        // again and retries the update.
        if (!Arrays.equals(dims, prev)) {
            log.info("Update note dimensions: " + Arrays.toString(dims));
            updateDimensions(dims);
            prev = dims;
        }
    }

    /**
     * Default hook that does nothing. Subclasses override it to send the dimensions to the device.
     * It is called only with an array that differs from the last one.
     */
    protected void updateDimensions(Dimensions2[] dims) throws IOException {
        //do nothing
    }
}
