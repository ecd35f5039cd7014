/*
 * Registers the generic POS printer. Both port types get a GenericPosPrinter, and the getters
 * return static constants. This factory also overrides createSearchable, so auto-detection goes
 * through PosPrinterSearch, which can identify specific models such as cbm1000 or cts2000, not
 * only this generic entry.
 */
package ru.torteza.hardware.pos.generic;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.dev.printer.pos.AbstractPosPrinterFactory;
import ru.torteza.hdw.dev.printer.pos.PosPrinterApi;
import ru.torteza.hdw.dev.printer.pos.PosPrinterDescriptor;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSettings;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.usb.UsbPort;

public class Factory extends AbstractPosPrinterFactory {
    public static final DeviceDescription DESCRIPTION = new DeviceDescription("pos", "generic", "GENERIC");
    /**
     * Its arguments match the CBM 1000 descriptor exactly.
     */
    public static final PosPrinterDescriptor DESCRIPTOR = new PosPrinterDescriptor(3, 50, 80, 80, 1, 0);

    @Override
    public PosPrinterApi createApi(SerialPort port, PosPrinterSettings settings, Logger log) {
        return new GenericPosPrinter(port, settings, log);
    }

    @Override
    public PosPrinterApi createApi(UsbPort port, PosPrinterSettings settings, Logger log) {
        return new GenericPosPrinter(port, settings, log);
    }

    @Override
    public PosPrinterDescriptor getDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    public Probe createSearchable() {
        // A new prober is created on each call; it keeps no state between probes that the shown
        // code relies on.
        return new PosPrinterSearch();
    }

}
