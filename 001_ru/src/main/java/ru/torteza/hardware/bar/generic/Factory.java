/*
 * Supplies the serial-port barcode reader: create wraps the given port and settings in a
 * GenericBarcodeDevice, while the getters return static description and descriptor objects shared
 * by all calls.
 */
package ru.torteza.hardware.bar.generic;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.dev.barcode.AbstractBarcodeDeviceFactory;
import ru.torteza.hdw.dev.barcode.BarcodeConverter;
import ru.torteza.hdw.dev.barcode.BarcodeDescriptor;
import ru.torteza.hdw.dev.barcode.BarcodeDeviceHost;
import ru.torteza.hdw.dev.barcode.BarcodeOptions;
import ru.torteza.io.serial.SerialPort;

/**
 * Фабрика, создающая универсальный сканер штрих кодов, поключаемый через COM-Порт
 */
public class Factory extends AbstractBarcodeDeviceFactory
{
    public static final DeviceDescription DESCRIPTION = new DeviceDescription("bar", "generic", "GENERIC");
    private static final BarcodeDescriptor DESCRIPTOR = new BarcodeDescriptor(0);
    
    @Override
    public BarcodeDeviceHost create(SerialPort port, int readSpeed, BarcodeOptions options, 
            BarcodeConverter converter, Logger logger)
    {
        // The reader's model argument is the type taken from DESCRIPTION, not a per-device value.
        return new GenericBarcodeDevice(DESCRIPTION.getType(), readSpeed, port, options, converter, logger);
    }

    @Override
    public BarcodeDescriptor getDescriptor()
    {
        return DESCRIPTOR;
    }

    @Override
    public DeviceDescription getDeviceDescription()
    {
        return DESCRIPTION;
    }

    @Override
    public Probe createSearchable()
    {
        // No search probe is provided, so callers get null here.
        return null;
    }

}
