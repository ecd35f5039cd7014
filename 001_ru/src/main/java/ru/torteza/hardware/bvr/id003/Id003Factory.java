/*
 * Connects the ID003 driver to the cash device factory: create builds an Id003Device with the
 * currency taken from the device key, and searching uses Id003Searchable.
 */
package ru.torteza.hardware.bvr.id003;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.dev.cpd.CashDriver;
import ru.torteza.hdw.dev.cpd.CashProcessingDeviceFactory;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

public class Id003Factory extends CashProcessingDeviceFactory {

    /**
     * This DESCRIPTION gives Id003Device its device type, and Id003Searchable returns it for a
     * plain ID003 unit.
     */
    public static final DeviceDescription DESCRIPTION = new DeviceDescription("bvr", "id003", "ID003", "Driver for cash acceptors with ID003");


    @Override
    protected CashDriver create(SerialPort port, Serializator serializator, Logger log, CashProcessingDeviceFactory.DeviceKey params) {
        return new Id003Device(port, params.getCurrency(), serializator, log);
    }

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    public Probe createSearchable() {
        return new Id003Searchable();
    }

}
