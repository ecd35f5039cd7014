/*
 * Maps this model to Vkp80Printer: each createApi overload wraps the given serial or USB port,
 * with settings and logger, in a new printer. The two getters return static constants that are
 * built once and shared by all callers. Unlike the six-integer descriptor used for the tup900 and
 * vkp80_3 models, this one also carries two PaperSize values, passed after the integers.
 */
package ru.torteza.hardware.pos.vkp80;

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
    public static final DeviceDescription DESCRIPTION = new DeviceDescription("pos", "vkp80", "Custom VKP80/VKP80-II");
    public static final PosPrinterDescriptor DESCRIPTOR = new PosPrinterDescriptor(3,70,80,80,1,0,new PaperSize(12,24),
            new PaperSize(10,24));

    @Override
    public PosPrinterApi createApi(SerialPort port, PosPrinterSettings settings, Logger logger) {
        return new Vkp80Printer(port, settings, logger);
    }

    @Override
    public PosPrinterApi createApi(UsbPort port, PosPrinterSettings settings, Logger logger) {
        return new Vkp80Printer(port, settings, logger);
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
