/*
 * Driver factory for the "tg2480" model. The serial and USB overloads of createApi each construct
 * a new Tg2480Printer from the given port, settings and logger, and the static description and
 * descriptor are returned unchanged.
 */
package ru.torteza.hardware.pos.tg2480;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hdw.dev.printer.pos.AbstractPosPrinterFactory;
import ru.torteza.hdw.dev.printer.pos.PosPrinterApi;
import ru.torteza.hdw.dev.printer.pos.PosPrinterDescriptor;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSettings;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.usb.UsbPort;

public class Factory extends AbstractPosPrinterFactory {

    /**
     * Three-argument description: category, id and display name, with no help text.
     */
    public static final DeviceDescription DESCRIPTION = new DeviceDescription("pos",
            "tg2480",
            "Custom TG2480");

    /**
     * Same descriptor values as the tg2480h and ttp2000 factories.
     */
    public static final PosPrinterDescriptor DESCRIPTOR =
            new PosPrinterDescriptor(3, 50, 80, 80, 1, 2);

    @Override
    public PosPrinterApi createApi(SerialPort port, PosPrinterSettings settings, Logger logger) {
        return new Tg2480Printer(port, settings, logger);
    }
    
    @Override
    public PosPrinterApi createApi(UsbPort port, PosPrinterSettings settings, Logger logger) {
        return new Tg2480Printer(port, settings, logger);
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
