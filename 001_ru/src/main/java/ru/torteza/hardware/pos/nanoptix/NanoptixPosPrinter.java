/*
 * Drives the nanoptix printer through the generic AbstractPosPrinter, adding only a status source
 * and a raster image step. State comes from a StatusByteReader on the printer port. Image output
 * is handed to ImagePrinting.printRasterImage with that same port and logger.
 */
package ru.torteza.hardware.pos.nanoptix;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.hardware.pos.PosStatusProvider;
import ru.torteza.hardware.pos.StatusByteReader;
import ru.torteza.hardware.pos.generic.AbstractPosPrinter;
import ru.torteza.hdw.dev.printer.pos.ImagePrinting;
import ru.torteza.hdw.dev.printer.pos.ImageApi;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSettings;
import ru.torteza.hdw.dev.printer.pos.PosPrinterState;
import ru.torteza.hdw.dev.printer.pos.WrongImageException;
import ru.torteza.io.BidirectionPort;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.usb.UsbPort;

public class NanoptixPosPrinter extends AbstractPosPrinter {
  protected final BidirectionPort printerPort;
  protected final Logger printerLogger;
  private final PosStatusProvider status;

  public NanoptixPosPrinter(SerialPort port, PosPrinterSettings settings, Logger logger) {
    this(port, settings, "nanoptix", logger);
  }

  public NanoptixPosPrinter(UsbPort port, PosPrinterSettings settings, Logger logger) {
    this(port, settings, "nanoptix", logger);
  }


  /**
   * The serial and USB constructors both end here with model nanoptix. The port timeout is set
   * last, after the base class and the status reader have received the port.
   */
  public NanoptixPosPrinter(BidirectionPort port, PosPrinterSettings settings, String model, Logger logger) {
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

  /**
   * Returning this as an ImageApi compiles only because the base class already is one; this class
   * adds just the scaled-image step below.
   */
  @Override
  public ImageApi getImageApi() {
    return this;
  }

  /**
   * Receives an already scaled file and density. Any IOException, WrongImageException or
   * InterruptedException from the raster routine passes straight to the caller.
   */
  @Override
  protected void sendImageScaled(File image, int density) throws IOException, WrongImageException, InterruptedException {
    ImagePrinting.printRasterImage(printerPort, image, density, printerLogger);
  }
}
