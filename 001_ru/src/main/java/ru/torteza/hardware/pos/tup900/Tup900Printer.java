/*
 * Drives the printer through the generic AbstractPosPrinter base and adds only a status source and
 * a port timeout. Both port constructors pass the fixed name "tup900" to the four-argument
 * constructor. That constructor hands everything to the base, keeps the port and logger, wraps the
 * port in a StatusByteReader and sets the timeout. getState then reads state through that reader
 * on the same port.
 */
package ru.torteza.hardware.pos.tup900;

import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.hardware.pos.PosStatusProvider;
import ru.torteza.hardware.pos.StatusByteReader;
import ru.torteza.hardware.pos.generic.AbstractPosPrinter;
import ru.torteza.hdw.dev.printer.pos.ImageApi;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSettings;
import ru.torteza.hdw.dev.printer.pos.PosPrinterState;
import ru.torteza.io.BidirectionPort;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.usb.UsbPort;

public class Tup900Printer extends AbstractPosPrinter {
    protected final BidirectionPort port;
    protected final Logger logger;
    private final PosStatusProvider statusReader;

    public Tup900Printer(SerialPort port, PosPrinterSettings settings, Logger logger) {
        this(port, settings, "tup900", logger);
    }

    public Tup900Printer(UsbPort port, PosPrinterSettings settings, Logger logger) {
        this(port, settings, "tup900", logger);
    }

    public Tup900Printer(BidirectionPort port, PosPrinterSettings settings, String name, Logger logger) {
        super(port, settings, name, logger);
        this.port = port;
        this.logger = logger;
        statusReader = new StatusByteReader(port,logger);
        port.setTimeout(2000);
    }

    @Override
    public PosPrinterState getState() throws IOException {
        return statusReader.readState();
    }

    @Override
    public ImageApi getImageApi() {
        // Returning this compiles only because AbstractPosPrinter is itself an ImageApi, so all
        // image printing comes from the base class.
        return this;
    }
}
