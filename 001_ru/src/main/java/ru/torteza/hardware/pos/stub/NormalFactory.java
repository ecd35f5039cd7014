/*
 * Registers the basic emulator driver under the id "stub". Each createApi overload, whether for a
 * serial, USB or parallel port, ignores its arguments and returns a new NormalApi. getDescriptor
 * and getDeviceDescription hand back the shared static constants.
 */
package ru.torteza.hardware.pos.stub;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hdw.dev.printer.pos.AbstractPosPrinterFactory;
import ru.torteza.hdw.dev.printer.pos.PosPrinterApi;
import ru.torteza.hdw.dev.printer.pos.PosPrinterDescriptor;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSettings;
import ru.torteza.io.parallel.ParallelPort;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.usb.UsbPort;

public class NormalFactory extends AbstractPosPrinterFactory {
    
    /**
     * Four-argument description: category "pos", id "stub", a display name and a help text;
     * NormalFactory2 uses the same texts under the id "emulator".
     */
    public static final DeviceDescription DESCRIPTION = new DeviceDescription("pos",
            "stub",
            "EMULATOR",
            "Use this driver for debugging terminal software without a printer");
    public static final PosPrinterDescriptor DESCRIPTOR =
            new PosPrinterDescriptor(7, 50, 80, 80, 0, 0);
    
    /**
     * No port I/O happens here, so creating an API never fails for lack of a device.
     */
    @Override
    public PosPrinterApi createApi(SerialPort port, PosPrinterSettings settings, Logger logger) {
        return new NormalApi();
    }
    
    @Override
    public PosPrinterApi createApi(UsbPort port, PosPrinterSettings settings, Logger logger) {
        return new NormalApi();
    }
    
    @Override
    public PosPrinterApi createApi(ParallelPort port, PosPrinterSettings settings, Logger logger) {
        return new NormalApi();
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
