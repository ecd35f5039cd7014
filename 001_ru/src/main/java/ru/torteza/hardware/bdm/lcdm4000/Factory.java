/*
 * Registers the driver with the cash-dispenser framework. create builds a new Lcdm4000Device on
 * the given port, and createSearchable returns a Searcher that probes ports. DESCRIPTION is one
 * shared instance whose type also feeds the device's DeviceId.
 */
package ru.torteza.hardware.bdm.lcdm4000;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.dev.cashdisp.AbstractCashDispenserDeviceFactory;
import ru.torteza.hdw.dev.cashdisp.CashDispenserDevice;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

public class Factory extends AbstractCashDispenserDeviceFactory {

    public static final DeviceDescription DESCRIPTION = new DeviceDescription("", "", "PULOON LCDM4000");

    @Override
    public CashDispenserDevice create(SerialPort port, Serializator serializator, Logger log) {
        return new Lcdm4000Device(port, serializator, log);
    }

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    public Probe createSearchable() {
        return new Searcher();
    }

}
