/*
 * PayoutWorker for device class 16. Its storage holds the dispensing boxes plus a reject box and a
 * jamm box, so reject and jam results become Transfers into those two boxes. Before each dispense,
 * prepareDispense collects per-box note dimensions through BoxCountCollector. It calls
 * applyNoteDimensions only when those differ from the array last applied, which it keeps in
 * noteDimensions.
 */
package ru.torteza.hdw.dev.cashdisp.dispense;

import java.io.IOException;
import java.util.Arrays;

import org.slf4j.Logger;

import ru.ralriro.currency.Denomination;
import ru.ralriro.currency.Dimensions2;
import ru.ralriro.model.hardware.BoxInfo;
import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hardware.currency.set.DenominationSet;
import ru.torteza.hdw.dev.cashdisp.CashDispenserDescriptor;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.cash.BaseBox;
import ru.torteza.storage.cash.Box;
import ru.torteza.storage.cash.BoxGroup;
import ru.torteza.storage.cash.BoxGroup2;
import ru.torteza.storage.cash.BoxUtils;
import ru.torteza.storage.cash.StoreCore;
import ru.torteza.storage.cash.Transfer;
import ru.torteza.storage.io.Serializator;

public abstract class NoteDispenserWorker extends PayoutWorker {
    private BoxGroup2 cashBox;
    private Box rejectBox;
    private Box jammBox;
    private StoreCore storage;

    /**
     * Last array passed to applyNoteDimensions, and null until the first prepareDispense.
     * Arrays.equals of a non-null array with null is false, so the first call always applies.
     */
    private Dimensions2[] noteDimensions;
    private final Logger logger;

    public NoteDispenserWorker(
        DeviceId id, SerialPort port, Serializator serializator,
        CashDispenserDescriptor descriptor, Logger logger
    ) {
        super(id, port, serializator, descriptor, logger);
        this.logger = logger;
        int devClass = id.getDeviceClass();
        if (devClass != 16)
            throw new IllegalArgumentException("Wrong device class " + devClass);

        initStorage();
    }

    private void initStorage() {
        DeviceId id = getDeviceId();
        CashDispenserDescriptor desc = getDescriptor();

        storage = createStoreCore();

        // dispensing boxes first, then the reject box and the jamm box
        Box[] boxes = new Box[desc.getBoxCount() + 2];
        for (short i = 0; i < desc.getBoxCount(); ++i) {
            boxes[i] = new BaseBox(
                i, new BoxInfo(
                    3, desc.getBoxCapacity(), 3
                ), storage, new BoxReference(this, i, getDescriptor().getBoxDispenseCount())
            );
        }

        // The reject box id equals boxCount and the jamm box id is boxCount+1. For example, four
        // dispensing boxes (ids 0 to 3) give reject 4 and jamm 5. Neither gets a BoxReference.
        rejectBox = boxes[boxes.length-2] = new BaseBox(
            (short)(boxes.length-2), new BoxInfo(
                4,
                desc.getRejectBoxCapacity(), 13
            ), storage
        );
        jammBox = boxes[boxes.length-1] = new BaseBox(
            (short)(boxes.length - 1), new BoxInfo(5, 10, 1), storage
        );

        cashBox = new BoxGroup(
            "CashDispenser." + id.getNumber(), boxes, storage
        );
    }

    @Override
    public final BoxGroup2 getBoxGroup() {
        return cashBox;
    }

    @Override
    protected final StoreCore getCashStorage() {
        return storage;
    }

    @Override
    protected final Transfer transferToReject(int box, Denomination denom, int count) {
        // Moves no more than storage holds for that box and denomination. For example, 3 stored
        // and 5 rejected gives a problem notice and a transfer of 3.
        int exist = storage.getCount(box, denom);
        logger.info("Make transferTo to reject, exist={}, requested={}", exist, count);
        // Zero or negative stock returns null, which PayoutWorker skips, so nothing moves.
        if (exist <= 0) {
            notifyProblem("Wrong counts on transferTo to REJECT, there are no bills");
            return null;
        }
        if (exist < count) {
            notifyProblem("Wrong counts on transferTo to REJECT, exist: " + exist + ", requested: " + count);
        }
        return new Transfer(
            box, rejectBox.getBoxId(), new DenominationSet(denom, Math.min(count, exist))
        );
    }

    @Override
    protected final Transfer transferToJam(int box, Denomination denom, int count) {
        // Same rule as transferToReject, but the jamm box is the target.
        int exist = storage.getCount(box, denom);
        logger.info("Make transferTo to jamm, exist={}, requested={}", exist, count);
        if (exist <= 0) {
            notifyProblem("Wrong counts on transferTo to JAMM, there are no bills");
            return null;
        }
        if (exist < count) {
            notifyProblem("Wrong counts on transferTo to JAMM, exist: " + exist + ", requested: " + count);
        }
        return new Transfer(
                box, jammBox.getBoxId(), new DenominationSet(denom, Math.min(count, exist))
        );
    }

    @Override
    protected final void prepareDispense() throws IOException {
        logger.info("Check note dimension");

        BoxCountCollector counter = new BoxCountCollector(this, logger);

        BoxUtils.visitAll(cashBox, counter);

        // Sized to the dispensing boxes only, so the reject and jamm boxes never get a dimension
        // entry.
        Dimensions2[] byBox = new Dimensions2[getDescriptor().getBoxCount()];

        logger.info("Result: {}", counter.getDimensions());

        for (int i = 0; i < byBox.length; ++i) {
            Dimensions2 size = counter.getDimensions().get(i);
            // A box with no collected dimension falls back to Dimensions2.DEFAULT, so every slot
            // is non-null.
            byBox[i] = size != null ? size : Dimensions2.DEFAULT;
        }

        logger.info("By box: {}", Arrays.toString(byBox));

        if (!Arrays.equals(byBox, noteDimensions)) {
            logger.info("Update note dimensions: " + Arrays.toString(byBox));
            applyNoteDimensions(byBox);
            // Stored only after applyNoteDimensions returns. If that call throws IOException, the
            // old array stays, and the next prepareDispense tries again.
            noteDimensions = byBox;

        } else {
            logger.trace("Update dimension is not required");
        }
    }

    protected void applyNoteDimensions(Dimensions2[] size) throws IOException {
        // NOP, override in real worker
    }
}
