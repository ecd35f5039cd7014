/*
 * Drives the ppu700 printer with the generic AbstractPosPrinter behaviour, overriding only where
 * state comes from and which object acts as the image API. State is read by a StatusByteReader on
 * the printer port. No image-sending method is overridden here, so image printing follows whatever
 * the base class does.
 */
package ru.torteza.hardware.pos.ppu700;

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

public class Ppu700PosPrinter extends AbstractPosPrinter{
  protected final BidirectionPort printerPort;
  protected final Logger printerLogger;
  private final PosStatusProvider status;

  public Ppu700PosPrinter(SerialPort port, PosPrinterSettings settings, Logger logger) {
    this(port, settings, "ppu700", logger);
  }

  public Ppu700PosPrinter(UsbPort port, PosPrinterSettings settings, Logger logger) {
    this(port, settings, "ppu700", logger);
  }


  /**
   * The serial and USB constructors both end here with model ppu700. The port timeout is set after
   * the base class and the status reader have received the port.
   */
  public Ppu700PosPrinter(BidirectionPort port, PosPrinterSettings settings, String model, Logger logger) {
    super(port, settings, model, logger);
    printerPort = port;
    printerLogger = logger;
    status = new StatusByteReader(port, logger);
    port.setTimeout(2000);
  }
  @Override
  public PosPrinterState getState() throws IOException {
    return status.readState();
  }

  @Override
  public ImageApi getImageApi() {
    return this;
  }
}
