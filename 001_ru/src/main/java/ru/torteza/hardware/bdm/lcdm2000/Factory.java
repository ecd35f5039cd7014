/*
 * Registers this dispenser model. The description names it, create builds a DispenserDevice on the
 * given port, and createSearchable returns a DeviceSearcher, whose probe may answer with the
 * lcdm1000 description instead of this one.
 */
package ru.torteza.hardware.bdm.lcdm2000;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.dev.cashdisp.AbstractCashDispenserDeviceFactory;
import ru.torteza.hdw.dev.cashdisp.CashDispenserDevice;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

public class Factory extends AbstractCashDispenserDeviceFactory {

    /**
     * DeviceSearcher also returns this when both zero-count dispense commands succeed.
     */
    public static final DeviceDescription DESCRIPTION = new DeviceDescription("bdm", "lcdm2000", "PULOON LCDM2000");

    @Override
    public CashDispenserDevice create(SerialPort port, Serializator serializator, Logger logger) {
        return new DispenserDevice(port, serializator, logger);
    }

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    public Probe createSearchable() {
        return new DeviceSearcher();
    }

}
