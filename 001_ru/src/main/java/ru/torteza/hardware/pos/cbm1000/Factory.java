/*
 * Registers the CBM 1000 for device lookup. Both createApi overloads build a Cbm1000PosPrinter on
 * the given serial or USB port, and the getters return shared static constants. The key "cbm1000"
 * in DESCRIPTION is the same key PosPrinterSearch loads when a printer reports model code 48.
 */
package ru.torteza.hardware.pos.cbm1000;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hdw.dev.printer.pos.AbstractPosPrinterFactory;
import ru.torteza.hdw.dev.printer.pos.PosPrinterApi;
import ru.torteza.hdw.dev.printer.pos.PosPrinterDescriptor;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSettings;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.usb.UsbPort;

public class Factory extends AbstractPosPrinterFactory {
    public static final DeviceDescription DESCRIPTION = new DeviceDescription("pos", "cbm1000", "CBM 1000");
    /**
     * Has the same arguments as the generic descriptor; the CT-S2000 descriptor differs only in
     * its last two values.
     */
    public static final PosPrinterDescriptor DESCRIPTOR = new PosPrinterDescriptor(3, 50, 80, 80, 1, 0);

    @Override
    public PosPrinterApi createApi(SerialPort port, PosPrinterSettings settings, Logger log) {
        return new Cbm1000PosPrinter(port, settings, log);
    }

    @Override
    public PosPrinterApi createApi(UsbPort port, PosPrinterSettings settings, Logger log) {
        return new Cbm1000PosPrinter(port, settings, log);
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
