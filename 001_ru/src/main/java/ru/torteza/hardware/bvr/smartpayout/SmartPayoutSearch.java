/*
 * Probes a serial port for the device: it opens the port, syncs, reads the unit type, and returns
 * this package's description for a payout unit or the nv200 package's description for a plain
 * validator.
 */
package ru.torteza.hardware.bvr.smartpayout;

import java.io.IOException;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.proto.essp.SSP;
import ru.torteza.hardware.proto.essp.SspDevice;
import ru.torteza.hardware.search.NotFoundException;
import ru.torteza.hardware.search.SerialProber;
import ru.torteza.hdw.CodeException;
import ru.torteza.io.serial.SerialPort;

/**
 * Проверка наличия купюроприемника
 * 
 */
class SmartPayoutSearch extends SerialProber {

    public SmartPayoutSearch() {
        super(55);
    }

    @Override
    protected DeviceDescription probeDevice(SerialPort port) throws NotFoundException {
        SspDevice dev = new SspDevice(port, 0, log);
        dev.configure();
        try {
            dev.open();
            dev.sync();
            SSP.UnitType unitType = dev.getUnitType().getDataOrThrow();
            if (SSP.UnitType.PAYOUT == unitType) {
                return Factory.DESCRIPTION;
            }
            if (SSP.UnitType.VALIDATOR == unitType) {
                return ru.torteza.hardware.bvr.nv200.Factory.DESCRIPTION;
            }
        } catch (IOException | CodeException e) {
        } finally {
            dev.close();
        }
        throw new NotFoundException("Not found");
    }
}
