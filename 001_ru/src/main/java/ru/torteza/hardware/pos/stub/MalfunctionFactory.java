/*
 * Registers the malfunction emulator as a POS printer driver. Whichever port type the framework
 * hands over, createApi returns a fresh MalfunctionApi, so terminal software can be run against a
 * printer whose state is fixed at (-7, 256) and which has no device-info API.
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

public class MalfunctionFactory extends AbstractPosPrinterFactory {
    
    /**
     * Driver id "malfstub" in the "pos" category, distinct from the "stub" and "emulator" ids used
     * by the normal emulator factories.
     */
    public static final DeviceDescription DESCRIPTION = new DeviceDescription("pos",
            "malfstub",
            "EMULATOR (malfunction)",
            "Use this driver for debugging terminal software without a printer");
    
    public static final PosPrinterDescriptor DESCRIPTOR = 
            new PosPrinterDescriptor(7, 50, 80, 80, 0, 0);
    
    /**
     * The port, settings and logger are ignored, nothing is opened or written, and each call
     * yields a separate instance.
     */
    @Override
    public PosPrinterApi createApi(SerialPort port, PosPrinterSettings settings, Logger logger) {
        return new MalfunctionApi();
    }
    
    @Override
    public PosPrinterApi createApi(UsbPort port, PosPrinterSettings settings, Logger logger) {
        return new MalfunctionApi();
    }
    
    @Override
    public PosPrinterApi createApi(ParallelPort port, PosPrinterSettings settings, Logger logger) {
        return new MalfunctionApi();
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
