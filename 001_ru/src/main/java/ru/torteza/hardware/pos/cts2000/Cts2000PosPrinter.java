/*
 * Drives printers under the model key "cts2000". Text, cut, image and setup commands come from
 * AbstractPosPrinter, which resolves them through that key, and a StatusByteReader on the same
 * port supplies the printer state. The serial and USB constructors only add the fixed key.
 */
package ru.torteza.hardware.pos.cts2000;

import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.hardware.pos.PosStatusProvider;
import ru.torteza.hardware.pos.StatusByteReader;
import ru.torteza.hardware.pos.generic.AbstractPosPrinter;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSettings;
import ru.torteza.hdw.dev.printer.pos.PosPrinterState;
import ru.torteza.io.BidirectionPort;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.usb.UsbPort;

public class Cts2000PosPrinter extends AbstractPosPrinter {
    private PosStatusProvider delegate;

    public Cts2000PosPrinter(SerialPort port, PosPrinterSettings options, Logger log) {
        this(port, options, "cts2000", log);
    }

    public Cts2000PosPrinter(UsbPort port, PosPrinterSettings options, Logger log) {
        this(port, options, "cts2000", log);
    }

    public Cts2000PosPrinter(BidirectionPort port, PosPrinterSettings options, String model, Logger log) {
        super(port, options, model, log);
        delegate = new StatusByteReader(port, log);
    }

    @Override
    public PosPrinterState getState() throws IOException {
        // State is read fresh from the port on each call, and read errors propagate as
        // IOException.
        return delegate.readState();
    }
}
