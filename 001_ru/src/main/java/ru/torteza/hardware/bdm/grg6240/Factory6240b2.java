/*
 * Creates dispensers registered under the grg6240b2 description, passing the description's type
 * string, 2 and 3000 to Grg6240Dispenser, where the b6 factories pass 6 instead of 2. Automatic
 * search uses a new Grg6240Finder on each createSearchable call.
 */
package ru.torteza.hardware.bdm.grg6240;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.dev.cashdisp.AbstractCashDispenserDeviceFactory;
import ru.torteza.hdw.dev.cashdisp.CashDispenserDevice;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

public class Factory6240b2 extends AbstractCashDispenserDeviceFactory {

    public static final DeviceDescription DESCRIPTION =
            new DeviceDescription("bdm", "grg6240b2", "GRG 6240 #2");

    @Override
    public CashDispenserDevice create(SerialPort port, Serializator serial, Logger log) {
        return new Grg6240Dispenser(DESCRIPTION.getType(), port, 2, 3000, serial, log);
    }

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    public Probe createSearchable() {
        return new Grg6240Finder();
    }

}
