/*
 * Common base of the dispenser workers. It requires a serializator and a descriptor, makes cash
 * storage named by the device id, and keeps box states sorted by box id in a map guarded by its
 * own lock. Subclasses supply getLimit, getBoxGroup and the thread's work. The worker writes
 * states through setBoxState while other threads may read snapshots with getBoxState.
 */
package ru.torteza.hdw.dev.cashdisp.dispense;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hdw.base.BaseDevice;
import ru.torteza.hdw.dev.cashdisp.BoxState;
import ru.torteza.hdw.dev.cashdisp.CashDispenserDescriptor;
import ru.torteza.hdw.dev.cashdisp.CashDispenserDevice;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.cash.BoxGroup2;
import ru.torteza.storage.cash.StoreCore;
import ru.torteza.storage.io.Serializator;

/**
 * Base of every dispenser worker: the device's descriptor, its cash storage and the states of its
 * boxes. The worker runs on its own thread.
 */
public abstract class BaseWorker extends BaseDevice implements CashDispenserDevice, Runnable {
    private final Serializator serializator;
    private final CashDispenserDescriptor descriptor;
    private final Logger logger;
    private final Map<Integer, BoxState> boxStates = new TreeMap<>();

    public BaseWorker(
        DeviceId id, SerialPort port, Serializator serializator,
        CashDispenserDescriptor descriptor, Logger logger
    ) {
        // The empty string is passed to the base device as given.
        super(id, "", logger);
        // Both null checks run in the constructor and throw NullPointerException with a message;
        // the logger is not checked.
        if (serializator == null) {
            throw new NullPointerException("Serializator is null");
        }
        if (descriptor == null) {
            throw new NullPointerException("Descriptor is null");
        }
        this.serializator = serializator;
        this.descriptor = descriptor;
        this.logger = logger;
    }

    /**
     * Most notes one box gives in one dispense.
     */
    public abstract int getLimit();

    public abstract BoxGroup2 getBoxGroup();

    public final CashDispenserDescriptor getDescriptor() {
        return descriptor;
    }

    protected final StoreCore createStoreCore() {
        // Each call makes a new StoreCore under the same device id name.
        return new StoreCore(serializator, getDeviceId().toString());
    }

    /**
     * Called once when the thread starts, before the first hardware check.
     */
    protected void initDevice() {
        logger.info("Descriptor: {}", descriptor);
    }

    protected final void setBoxState(int boxId, BoxState state) {
        BoxState old;
        synchronized (boxStates) {
            // Only the put is locked; logging happens outside the lock.
            old = boxStates.put(boxId, state);
        }
        // A change is logged only when the new state differs from the previous one. The first
        // state of a box logs null as the old one, and a null state throws here after it has been
        // stored.
        if (!state.equals(old)) {
            logger.info("Box#{} state: {} --> {}", boxId, old, state);
        }
    }

    public final Map<Integer, BoxState> getBoxState() {
        synchronized (boxStates) {
            // The copy is taken under the lock, so callers get a fixed snapshot sorted by box id
            // that later changes do not touch.
            return Collections.unmodifiableMap(new TreeMap<>(boxStates));
        }
    }
}
