/*
 * Registers the Citizen CT-S2000 for lookup. Either port type gets a Cts2000PosPrinter, and the
 * getters return shared static constants. DESCRIPTION carries the key "cts2000", which
 * PosPrinterSearch loads when a printer reports model code 81.
 */
package ru.torteza.hardware.pos.cts2000;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hdw.dev.printer.pos.AbstractPosPrinterFactory;
import ru.torteza.hdw.dev.printer.pos.PosPrinterApi;
import ru.torteza.hdw.dev.printer.pos.PosPrinterDescriptor;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSettings;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.usb.UsbPort;

public class Factory extends AbstractPosPrinterFactory {
    public static final DeviceDescription DESCRIPTION = new DeviceDescription("pos", "cts2000", "Citizen CT-S2000");
    /**
     * Shares its first four arguments with the CBM 1000 and generic descriptors, but ends with 0,
     * 2 where they end with 1, 0.
     */
    public static final PosPrinterDescriptor DESCRIPTOR = new PosPrinterDescriptor(3, 50, 80, 80, 0, 2);

    @Override
    public PosPrinterApi createApi(SerialPort port, PosPrinterSettings settings, Logger log) {
        return new Cts2000PosPrinter(port, settings, log);
    }

    @Override
    public PosPrinterApi createApi(UsbPort port, PosPrinterSettings settings, Logger log) {
        return new Cts2000PosPrinter(port, settings, log);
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
