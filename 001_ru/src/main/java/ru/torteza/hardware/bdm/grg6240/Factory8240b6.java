/*
 * Creates dispensers under the grg8240b6 description with the same Grg6240Dispenser arguments as
 * Factory6240b6, so only the registered description differs. createSearchable returns null, so
 * this type offers no probe for automatic search.
 */
package ru.torteza.hardware.bdm.grg6240;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.dev.cashdisp.AbstractCashDispenserDeviceFactory;
import ru.torteza.hdw.dev.cashdisp.CashDispenserDevice;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

public class Factory8240b6 extends AbstractCashDispenserDeviceFactory {

    public static final DeviceDescription DESCRIPTION =
            new DeviceDescription("bdm", "grg8240b6", "GRG 8240 #6");

    @Override
    public CashDispenserDevice create(SerialPort port, Serializator serial, Logger log) {
        return new Grg6240Dispenser(DESCRIPTION.getType(), port, 6, 3000, serial, log);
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
