/*
 * Emulates a coin dispenser on top of CoinHopperWorker without touching hardware. Hardware checks
 * and error reset do nothing, and every box counts as loaded. Each dispense waits three seconds,
 * then reports every requested count as paid out. Idle calls publish fixed device info and reset
 * boxes 0 and 1 to zero state.
 */
package ru.torteza.hardware.cdm.cdmstub;

import java.io.IOException;
import java.util.Arrays;

import org.slf4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.hdw.dev.cashdisp.BdsState;
import ru.torteza.hdw.dev.cashdisp.BoxState;
import ru.torteza.hdw.dev.cashdisp.CashDispenserDescriptor;
import ru.torteza.hdw.dev.cashdisp.dispense.CoinHopperWorker;
import ru.torteza.hdw.dev.cashdisp.boxed.BoxResult;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

class StubCashDispenser extends CoinHopperWorker {

    private static final CashDispenserDescriptor timings = new CashDispenserDescriptor(2000, 0, 2, 40);
    private final Logger logger;

    public StubCashDispenser(SerialPort port, Serializator serializator, Logger log) {
        // The device type comes from the description in the bdm.cdmstub package, not from this
        // package's Factory.
        super(new DeviceId(18, ru.torteza.hardware.bdm.cdmstub.Factory.DESCRIPTION.getType()), port, serializator, timings, log);
        logger = log;
    }

    @Override
    public int getLimit() {
        return 40;
    }

    @Override
    protected void checkHardware() {
        //ignore
    }

    @Override
    protected BoxResult[] dispenseCounts(int[] coins) throws IOException {
        logger.info("Requested: " + Arrays.toString(coins));
        try {
            logger.info("Emulate equipment timeout");
            // An interrupt restores the thread's interrupt flag and surfaces as an IOException, so
            // the caller sees a failed dispense.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        logger.info("Make payout");
        BoxResult[] result = new BoxResult[coins.length];
        for (int i = 0; i < coins.length; i++) {
            // For coins {3, 0} this yields BoxResult(3, 3, 0) and BoxResult(0, 0, 0), each at the
            // same index as its request.
            result[i] = new BoxResult(coins[i], coins[i], 0);
        }
        return result;
    }

    @Override
    protected void onIdle() {
        DeviceInfo.DeviceInfoBuilder builder = new DeviceInfo.DeviceInfoBuilder(getDeviceId());
        builder.withVendor("PAY-LOGIC");
        builder.withModel("VBILL CDM 1.0");
        builder.withDriver("1.0.1");
        updateInfo(builder.build());
        // Boxes 0 and 1 are reset on every idle call, so any box state set before is overwritten
        // here.
        updateState(new BdsState(0));
        setBoxState(0, new BoxState(0, 0));
        setBoxState(1, new BoxState(0, 0));
    }

    @Override
    protected void resetAfterError() {
        //ignore
    }

    @Override
    protected boolean isBoxLoaded(int box) {
        return true;
    }

    @Override
    public String toString() {
        return "BDMStub#2{}";
    }
}
