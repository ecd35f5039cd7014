/*
 * PayoutWorker for device class 18 that keeps cash accounting in a StoreCore and exposes its boxes
 * as one BoxGroup. The constructor checks the class and then builds storage. After that,
 * PayoutWorker's dispense loop reads getBoxGroup and getCashStorage. transferToReject and
 * transferToJam return null, which that loop treats as no transfer. prepareDispense does nothing,
 * so dispensing follows the calculation directly.
 */
package ru.torteza.hdw.dev.cashdisp.dispense;

import org.slf4j.Logger;

import ru.ralriro.currency.Denomination;
import ru.ralriro.model.hardware.BoxInfo;
import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hdw.dev.cashdisp.CashDispenserDescriptor;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.cash.BaseBox;
import ru.torteza.storage.cash.Box;
import ru.torteza.storage.cash.BoxGroup;
import ru.torteza.storage.cash.BoxGroup2;
import ru.torteza.storage.cash.StoreCore;
import ru.torteza.storage.cash.Transfer;
import ru.torteza.storage.io.Serializator;

/**
 * Boxes here are only dispensing boxes, with no reject or jam box. A reject or jam result is
 * reported as a problem and moves nothing.
 */
public abstract class CoinHopperWorker extends PayoutWorker {
    protected StoreCore storage;
    protected BoxGroup2 cashBox;
    private final Logger logger;

    public CoinHopperWorker(
        DeviceId id, SerialPort port, Serializator serializator,
        CashDispenserDescriptor descriptor, Logger logger
    ) {
        super(id, port, serializator, descriptor, logger);
        this.logger = logger;
        int devClass = id.getDeviceClass();
        // Checked after super, which already accepts 16 or 18, so this narrows the class to 18
        // alone.
        if (devClass != 18)
            throw new IllegalArgumentException("Wrong device class " + devClass);

        // Runs last in the constructor, after the class check, so storage and cashBox are set once
        // construction finishes.
        initStorage();
    }

    protected void initStorage() {
        DeviceId id = getDeviceId();
        CashDispenserDescriptor desc = getDescriptor();

        storage = createStoreCore();

        Box[] boxes = new Box[desc.getBoxCount()];
        // Box ids run from 0 to boxCount-1. These match the indexes PayoutWorker uses for
        // toDispense, dispense.get and removeCounts.
        for (short i = 0; i < desc.getBoxCount(); ++i) {
            boxes[i] = new BaseBox(
                i, new BoxInfo(
                    3, desc.getBoxCapacity(), 0x63
                ), storage, new BoxReference(this, i, getDescriptor().getBoxDispenseCount())
            );
        }

        cashBox = new BoxGroup(
            "CashDispenser." + id.getNumber(), boxes, storage
        );
    }

    @Override
    protected void prepareDispense() {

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
        notifyProblem("Can't process reject operation on coin hopper");
        return null;
    }

    @Override
    protected final Transfer transferToJam(int box, Denomination denom, int count) {
        notifyProblem("Can't process jamm operation on coin hopper");
        return null;
    }
}
