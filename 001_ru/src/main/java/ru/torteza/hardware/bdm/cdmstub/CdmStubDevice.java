/*
 * Emulates a cash dispenser on top of NoteDispenserWorker. Each dispense blocks for three seconds
 * and then reports every requested count as paid out in full. Each idle call republishes fixed
 * device info and states. Hardware checks and error reset do nothing, and every box counts as
 * loaded, so the only exception dispenseCounts raises is an IOException when its wait is
 * interrupted.
 */
package ru.torteza.hardware.bdm.cdmstub;

import java.io.IOException;
import java.util.Arrays;

import org.slf4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.hdw.dev.cashdisp.BdsState;
import ru.torteza.hdw.dev.cashdisp.BoxState;
import ru.torteza.hdw.dev.cashdisp.CashDispenserDescriptor;
import ru.torteza.hdw.dev.cashdisp.boxed.BoxResult;
import ru.torteza.hdw.dev.cashdisp.dispense.NoteDispenserWorker;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

class CdmStubDevice extends NoteDispenserWorker {
    private static final CashDispenserDescriptor DESCRIPTOR = new CashDispenserDescriptor(2000, 10, 2, 10);
    private final Logger log;

    public CdmStubDevice(SerialPort port, Serializator recoveryProvider, Logger log) {
        // The id's type comes from the factory's shared description, which keeps the two in step.
        super(new DeviceId(16, Factory.DESCRIPTION.getType()), port, recoveryProvider, DESCRIPTOR, log);
        this.log = log;
    }

    @Override
    public int getLimit() {
        // Constant; it does not depend on box states or requested counts.
        return 20;
    }

    @Override
    protected  void checkHardware() {
        
    }

    @Override
    protected BoxResult[] dispenseCounts(int[] counts) throws IOException {
        log.info("Requested: " + Arrays.toString(counts));
        try {
            log.info("Emulate equipment timeout");
            // Each dispense blocks the calling thread for three seconds before any result exists.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and reports the interruption as an IOException; no
            // results are returned then.
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        log.info("Make payout");
        BoxResult[] items = new BoxResult[counts.length];
        for (int idx = 0; idx < counts.length; idx++) {
            // One result per requested entry, in the same order, built as (count, count, 0):
            // counts [3, 0] give BoxResult(3, 3, 0) and BoxResult(0, 0, 0).
            items[idx] = new BoxResult(counts[idx], counts[idx], 0);
        }
        return items;
    }

    @Override
    protected void onIdle() {
        // Each idle call resets the info, the state to 0 and boxes 0 and 1 to BoxState(0, 0).
        DeviceInfo.DeviceInfoBuilder builder = new DeviceInfo.DeviceInfoBuilder(getDeviceId());
        // Fixed strings, so the published info is the same on every idle call.
        builder.withVendor("EXAMPLE-VENDOR");
        builder.withModel("VBILL CDM 1.0");
        builder.withDriver("1.0.1");
        updateInfo(builder.build());
        updateState(new BdsState(0));
        setBoxState(0, new BoxState(0, 0));
        // Only boxes 0 and 1 are set, although isBoxLoaded answers true for any index.
        setBoxState(1, new BoxState(0, 0));
    }

    @Override
    protected void resetAfterError() {

    }

    @Override
    protected boolean isBoxLoaded(int index) {
        // Every index counts as loaded, with no range check.
        return true;
    }

    @Override
    public String toString() {
        return "BDMStub#2{}";
    }
}
