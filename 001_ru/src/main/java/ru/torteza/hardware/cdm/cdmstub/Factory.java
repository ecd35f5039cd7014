/*
 * Supplies the emulated cash dispenser: create wraps the given port, serializator and logger in a
 * StubCashDispenser, and getDeviceDescription returns the shared DESCRIPTION constant.
 */
package ru.torteza.hardware.cdm.cdmstub;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.dev.cashdisp.AbstractCashDispenserDeviceFactory;
import ru.torteza.hdw.dev.cashdisp.CashDispenserDevice;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

public class Factory extends AbstractCashDispenserDeviceFactory {

    public static final DeviceDescription DESCRIPTION =
            new DeviceDescription("cdm", "cdmstub", "EMULATOR #2B");

    @Override
    public CashDispenserDevice create(SerialPort port, Serializator serializator, Logger log) {
        return new StubCashDispenser(port, serializator, log);
    }

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    public Probe createSearchable() {
        // Returns null rather than a Probe, so this factory offers nothing for serial port
        // searching.
        return null;
    }
}
