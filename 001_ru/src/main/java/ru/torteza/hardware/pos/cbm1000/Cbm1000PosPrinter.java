/*
 * Drives printers under the model key "cbm1000". Printing, cutting, images and setup all come from
 * AbstractPosPrinter, and a StatusByteReader built on the same port answers state queries. The
 * serial and USB constructors both pass this fixed key to the general constructor.
 */
package ru.torteza.hardware.pos.cbm1000;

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

public class Cbm1000PosPrinter extends AbstractPosPrinter {
    private final PosStatusProvider delegate;

    public Cbm1000PosPrinter(SerialPort port, PosPrinterSettings options, Logger log) {
        this(port, options, "cbm1000", log);
    }

    public Cbm1000PosPrinter(UsbPort port, PosPrinterSettings options, Logger log) {
        this(port, options, "cbm1000", log);
    }

    public Cbm1000PosPrinter(BidirectionPort port, PosPrinterSettings options, String model, Logger log) {
        super(port, options, model, log);
        delegate = new StatusByteReader(port, log);
    }

    @Override
    public PosPrinterState getState() throws IOException {
        // getState adds no logic of its own, so any IOException from readState reaches the caller
        // unchanged.
        return delegate.readState();
    }
}
