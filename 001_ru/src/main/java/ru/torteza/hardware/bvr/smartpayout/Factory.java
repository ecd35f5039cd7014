/*
 * Creates the cash driver for a serial port and supplies the static device description and the
 * probe used to find the device on a port.
 */
package ru.torteza.hardware.bvr.smartpayout;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.dev.cpd.CashDriver;
import ru.torteza.hdw.dev.cpd.CashProcessingDeviceFactory;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

/**
 * Фабрика купюроприема
 * 
 */
public class Factory extends CashProcessingDeviceFactory {

    public static final DeviceDescription DESCRIPTION = new DeviceDescription("bvr", "smartpayout", "SMART PAYOUT");

    @Override
    public CashDriver create(SerialPort port, Serializator serializator, Logger logger, CashProcessingDeviceFactory.DeviceKey production) {
        // Each call builds a new device with a fresh DenominationAcceptor of size 80; the
        // production key is not used.
        return new SmartPayoutDevice(port, serializator, new DenominationAcceptor(80), logger);
    }

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    public Probe createSearchable() {
        return new SmartPayoutSearch();
    }
}
