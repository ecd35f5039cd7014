/*
 * Registers the SMART Hopper driver. create builds a SmartHopperDispenser on the given port.
 * DESCRIPTION is shared with the dispenser, which takes its device type from it, and with the
 * searcher, which returns it on a match. Each createSearchable call hands out a new
 * SmartHopperSearcher.
 */
package ru.torteza.hardware.cdm.smarthopper;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.dev.cashdisp.AbstractCashDispenserDeviceFactory;
import ru.torteza.hdw.dev.cashdisp.CashDispenserDevice;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

public class Factory extends AbstractCashDispenserDeviceFactory {

    public static final DeviceDescription DESCRIPTION = new DeviceDescription("cdm", "smarthopper", "SMART HOPPER");

    @Override
    public CashDispenserDevice create(SerialPort port, Serializator serializator, Logger log) {
        return new SmartHopperDispenser(port, serializator, log);
    }

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    public Probe createSearchable() {
        return new SmartHopperSearcher();
    }
}
