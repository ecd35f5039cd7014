/*
 * Driver factory for the "tg2480h" model. The serial and USB createApi overloads each build a new
 * Tg2480hPrinter over the given port, settings and logger, and the static description and
 * descriptor constants are returned as they are.
 */
package ru.torteza.hardware.pos.tg2480h;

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
     * The id "tg2480h" selects Tg2480hPrinter, which, unlike the "tg2480" driver, sends images and
     * exposes a text API.
     */
    public static final DeviceDescription DESCRIPTION = new DeviceDescription("pos",
            "tg2480h",
            "Custom TG2480H");

    /**
     * Same values as the tg2480 descriptor.
     */
    public static final PosPrinterDescriptor DESCRIPTOR =
            new PosPrinterDescriptor(3, 50, 80, 80, 1, 2);

    @Override
    public PosPrinterApi createApi(SerialPort port, PosPrinterSettings settings, Logger logger) {
        return new Tg2480hPrinter(port, settings, logger);
    }

    @Override
    public PosPrinterApi createApi(UsbPort port, PosPrinterSettings settings, Logger logger) {
        return new Tg2480hPrinter(port, settings, logger);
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
