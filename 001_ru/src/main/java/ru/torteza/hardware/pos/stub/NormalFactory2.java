/*
 * Second registration of the NormalApi emulator, identical to NormalFactory except for the driver
 * id "emulator". Every createApi overload ignores the port, settings and logger and returns a new
 * NormalApi, and the description and descriptor are static constants.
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

public class NormalFactory2 extends AbstractPosPrinterFactory {

    /**
     * Same display name and help text as the "stub" entry, so only the id tells the two apart.
     */
    public static final DeviceDescription DESCRIPTION = new DeviceDescription("pos",
            "emulator",
            "EMULATOR",
            "Use this driver for debugging terminal software without a printer");

    public static final PosPrinterDescriptor DESCRIPTOR =
            new PosPrinterDescriptor(7, 50, 80, 80, 0, 0);

    /**
     * Each call builds its own NormalApi, so online state is not shared between instances.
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
