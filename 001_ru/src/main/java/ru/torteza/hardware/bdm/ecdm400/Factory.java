/*
 * Plugs the dispenser into the device framework: it creates an EcdmDevice typed from DESCRIPTION,
 * returns that same DESCRIPTION for lookup and supplies an EcdmSearcher as the probe.
 */
package ru.torteza.hardware.bdm.ecdm400;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.dev.cashdisp.AbstractCashDispenserDeviceFactory;
import ru.torteza.hdw.dev.cashdisp.CashDispenserDevice;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

public class Factory extends AbstractCashDispenserDeviceFactory {

    /**
     * Shared with EcdmSearcher, which returns this instance when a port answers a ping.
     */
    public static final DeviceDescription DESCRIPTION = new DeviceDescription("bdm", "ecdm400", "PULOON ECDM 400");

    @Override
    public CashDispenserDevice create(SerialPort port, Serializator serializator, Logger l) {
        return new EcdmDevice(DESCRIPTION.getType(), port, serializator, l);
    }

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    public Probe createSearchable() {
        return new EcdmSearcher();
    }
}
