/*
 * Registers the cash dispenser emulator. create passes the port, recovery serializer and logger
 * straight to CdmStubDevice, and createSearchable returns null, so no probe is offered.
 */
package ru.torteza.hardware.bdm.cdmstub;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.dev.cashdisp.AbstractCashDispenserDeviceFactory;
import ru.torteza.hdw.dev.cashdisp.CashDispenserDevice;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

public class Factory extends AbstractCashDispenserDeviceFactory {

    /**
     * CdmStubDevice reads this in its constructor to build its DeviceId, so it has to stay
     * reachable from that class.
     */
    public static final DeviceDescription DESCRIPTION = new DeviceDescription("bdm", "bdmstub", "EMULATOR #2B");

    @Override
    public CashDispenserDevice create(SerialPort port, Serializator recoveryProvider, Logger log) {
        return new CdmStubDevice(port, recoveryProvider, log);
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
