/*
 * Supplies the cash dispenser framework with LCDM1000 devices. create builds a new Lcdm1000Device
 * on the given serial port, storage and logger, and getDeviceDescription returns the shared static
 * description.
 */
package ru.torteza.hardware.bdm.lcdm1000;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.dev.cashdisp.AbstractCashDispenserDeviceFactory;
import ru.torteza.hdw.dev.cashdisp.CashDispenserDevice;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

public class Factory extends AbstractCashDispenserDeviceFactory
{
    /**
     * Its type string also becomes part of every Lcdm1000Device's DeviceId, so changing it changes
     * how devices are identified.
     */
    public static final DeviceDescription DESCRIPTION = 
        new DeviceDescription("bdm","lcdm1000","PULOON LCDM1000 / GLORY MINIMECH");

    @Override
    public CashDispenserDevice create(SerialPort port, Serializator store, Logger log)
    {
        return new Lcdm1000Device(port, store, log);
    }

    @Override
    public DeviceDescription getDeviceDescription()
    {
        return DESCRIPTION;
    }

    @Override
    public Probe createSearchable()
    {
        return null;
    }
    

}
