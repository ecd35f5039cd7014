/*
 * Base factory in which the search probe, the checker and all three createApi overloads return
 * null, so a subclass overrides only the ones its printer supports. getDescriptor is left for
 * subclasses to supply. Callers must therefore expect a null result from any method a subclass
 * does not override.
 */
package ru.torteza.hdw.dev.printer.pos;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceChecker;
import ru.torteza.hardware.search.Probe;
import ru.torteza.io.parallel.ParallelPort;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.usb.UsbPort;

public abstract class AbstractPosPrinterFactory implements PosPrinterFactory {

    @Override
    public Probe createSearchable() {
        return null;
    }

    @Override
    public DeviceChecker createChecker(SerialPort port) {
        return null;
    }

    @Override
    public PosPrinterApi createApi(SerialPort port, PosPrinterSettings settings, Logger logger)
        {
        return null;
    }

    @Override
    public PosPrinterApi createApi(UsbPort port, PosPrinterSettings settings, Logger logger)
            {
        return null;
    }

    @Override
    public PosPrinterApi createApi(ParallelPort port, PosPrinterSettings settings, Logger logger)
            {
        return null;
    }
}
