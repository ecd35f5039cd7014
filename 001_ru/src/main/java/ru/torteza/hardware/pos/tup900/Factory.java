/*
 * Supplies the device framework with a printer for this model: both createApi overloads build a
 * Tup900Printer around the given serial or USB port, settings and logger. The getDescriptor and
 * getDeviceDescription methods hand back static constants. Those constants are created once per
 * class load, so every factory instance and every caller shares the same two objects.
 */
package ru.torteza.hardware.pos.tup900;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hdw.dev.printer.pos.AbstractPosPrinterFactory;
import ru.torteza.hdw.dev.printer.pos.PosPrinterApi;
import ru.torteza.hdw.dev.printer.pos.PosPrinterDescriptor;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSettings;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.usb.UsbPort;

public class Factory extends AbstractPosPrinterFactory {
    public static final DeviceDescription DESCRIPTION = new DeviceDescription("pos", "tup900", "STAR TUP900");
    public static final PosPrinterDescriptor DESCRIPTOR = new PosPrinterDescriptor(3,70,80,80,0,3);

    @Override
    public PosPrinterApi createApi(SerialPort port, PosPrinterSettings settings, Logger logger) {
        return new Tup900Printer(port, settings, logger);
    }

    @Override
    public PosPrinterApi createApi(UsbPort port, PosPrinterSettings settings, Logger logger) {
        return new Tup900Printer(port, settings, logger);
    }

    @Override
    public PosPrinterDescriptor getDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }
}
