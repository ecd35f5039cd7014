/*
 * Hands the framework a Vkp80IIIPrinter for either a serial or a USB port, together with settings
 * and logger. It returns static descriptor and description constants shared by every caller. The
 * descriptor uses the six-integer form without PaperSize values, and its integers are the same as
 * those of the vkp80 factory.
 */
package ru.torteza.hardware.pos.vkp80_3;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hdw.dev.printer.pos.AbstractPosPrinterFactory;
import ru.torteza.hdw.dev.printer.pos.PosPrinterApi;
import ru.torteza.hdw.dev.printer.pos.PosPrinterDescriptor;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSettings;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.usb.UsbPort;

public class Factory extends AbstractPosPrinterFactory {
    public static final DeviceDescription DESCRIPTION = new DeviceDescription("pos", "vkp80_3", "Custom VKP80-III");
    public static final PosPrinterDescriptor DESCRIPTOR = new PosPrinterDescriptor(3,70,80,80,1,0);

    @Override
    public PosPrinterApi createApi(SerialPort port, PosPrinterSettings settings, Logger logger) {
        return new Vkp80IIIPrinter(port, settings, logger);
    }

    @Override
    public PosPrinterApi createApi(UsbPort port, PosPrinterSettings settings, Logger logger) {
        return new Vkp80IIIPrinter(port, settings, logger);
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
