/*
 * Hands the framework a Vkp80SxPrinter for either a serial or a USB port, with settings and
 * logger. It returns static descriptor and description constants that are created once and shared
 * by every caller. The descriptor uses the same six integers and two PaperSize values as the vkp80
 * factory's, so only the description and the printer class differ.
 */
package ru.torteza.hardware.pos.vkp80sx;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hdw.dev.printer.pos.AbstractPosPrinterFactory;
import ru.torteza.hdw.dev.printer.pos.PosPrinterApi;
import ru.torteza.hdw.dev.printer.pos.PosPrinterDescriptor;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSettings;
import ru.torteza.hdw.dev.printer.pos.font.PaperSize;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.usb.UsbPort;

public class Factory extends AbstractPosPrinterFactory {
    public static final DeviceDescription DESCRIPTION = new DeviceDescription("pos", "vkp80sx", "Custom VKP80 SX");
    public static final PosPrinterDescriptor DESCRIPTOR = new PosPrinterDescriptor(3,70,80,80,1,0,new PaperSize(12,24),
            new PaperSize(10,24));

    @Override
    public PosPrinterApi createApi(SerialPort port, PosPrinterSettings settings, Logger logger) {
        return new Vkp80SxPrinter(port, settings, logger);
    }

    @Override
    public PosPrinterApi createApi(UsbPort port, PosPrinterSettings settings, Logger logger) {
        return new Vkp80SxPrinter(port, settings, logger);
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
