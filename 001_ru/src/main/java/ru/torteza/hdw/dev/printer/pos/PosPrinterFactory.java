/*
 * Creates printer api instances for one printer kind, with one overload per port type. Each
 * overload takes the port, the settings and a logger and may throw CreatingException.
 */
package ru.torteza.hdw.dev.printer.pos;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceFactory;
import ru.torteza.hdw.CreatingException;
import ru.torteza.io.parallel.ParallelPort;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.usb.UsbPort;

/**
 * Interface to create printer api instances for the supported port types.
 */
public interface PosPrinterFactory extends DeviceFactory {

    /**
     * Supplies the default width, margin, scroll and font sizes for this printer kind.
     */
    PosPrinterDescriptor getDescriptor();

    PosPrinterApi createApi(SerialPort port, PosPrinterSettings settings, Logger logger) throws CreatingException;

    PosPrinterApi createApi(UsbPort port, PosPrinterSettings settings, Logger logger) throws CreatingException;

    PosPrinterApi createApi(ParallelPort port, PosPrinterSettings settings, Logger logger) throws CreatingException;

}
