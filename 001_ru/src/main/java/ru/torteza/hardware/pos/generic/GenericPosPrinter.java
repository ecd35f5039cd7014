/*
 * Handles printers under the model key "generic" by reusing every AbstractPosPrinter command and
 * reading state through a StatusByteReader on the same port. The serial and USB constructors pass
 * the fixed key on.
 */
package ru.torteza.hardware.pos.generic;

import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.hardware.pos.PosStatusProvider;
import ru.torteza.hardware.pos.StatusByteReader;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSettings;
import ru.torteza.hdw.dev.printer.pos.PosPrinterState;
import ru.torteza.io.BidirectionPort;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.usb.UsbPort;

public class GenericPosPrinter extends AbstractPosPrinter {
    private final PosStatusProvider delegate;

    public GenericPosPrinter(SerialPort port, PosPrinterSettings options, Logger log) {
        this(port, options, "generic", log);
    }

    public GenericPosPrinter(UsbPort port, PosPrinterSettings options, Logger log) {
        this(port, options, "generic", log);
    }

    public GenericPosPrinter(BidirectionPort port, PosPrinterSettings options, String model, Logger log) {
        super(port, options, model, log);
        delegate = new StatusByteReader(port, log);
    }

    @Override
    public PosPrinterState getState() throws IOException {
        return delegate.readState();
    }
}
