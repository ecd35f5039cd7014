/*
 * Registers the TBV-100 driver. create builds Id003Device2 from the port, serializator and log
 * without a currency, and createSearchable returns no probe. Id003Searchable returns this
 * DESCRIPTION when the model flag is positive.
 */
package ru.torteza.hardware.bvr.id003;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.dev.cpd.CashDriver;
import ru.torteza.hdw.dev.cpd.CashProcessingDeviceFactory;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

public class Tbv100Factory extends CashProcessingDeviceFactory {

    public static final DeviceDescription DESCRIPTION = new DeviceDescription("bvr", "tbv100", "JCM TBV-100-FSH");

    @Override
    protected CashDriver create(SerialPort port, Serializator serializator, Logger log, CashProcessingDeviceFactory.DeviceKey params) {
        return new Id003Device2(port, serializator, log);
    }

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    public Probe createSearchable() {
        return null;
    }

}
