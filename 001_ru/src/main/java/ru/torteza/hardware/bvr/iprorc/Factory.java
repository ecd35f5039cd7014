/*
 * Factory for the iPRO-RC bill device. It supplies the static description that identifies the
 * device, creates an IprorcDriver on the given port, storage and logger, and creates an
 * IprorcSearcher for probing.
 */
package ru.torteza.hardware.bvr.iprorc;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.dev.cpd.CashDriver;
import ru.torteza.hdw.dev.cpd.CashProcessingDeviceFactory;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

public class Factory extends CashProcessingDeviceFactory {

    public static final DeviceDescription DESCRIPTION =
            new DeviceDescription("bvr", "iprorc", "JCM iPRO-RC\u2122");

    @Override
    public CashDriver create(SerialPort port, Serializator storage, Logger log,
                             CashProcessingDeviceFactory.DeviceKey addon) {
        // The addon key is not used, and each call returns a new driver.
        return new IprorcDriver(port, storage, log);
    }

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    public Probe createSearchable() {
        return new IprorcSearcher();
    }
}
