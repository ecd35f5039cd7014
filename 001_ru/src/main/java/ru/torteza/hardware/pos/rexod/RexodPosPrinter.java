/*
 * Drives the rexod printer and returns itself as its info, text and image API. State goes through
 * a RexodStatusReader and identity through a RexodInfoReader, both built on the printer port.
 * getModel and getFirmware query the printer on every call with no caching, while getVendor and
 * getDeviceId answer without port traffic. Text is written as one packet: a fixed header, a length
 * and the payload.
 */
package ru.torteza.hardware.pos.rexod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;

import ru.torteza.hardware.pos.PosStatusProvider;
import ru.torteza.hardware.pos.PrinterIdentity;
import ru.torteza.hardware.pos.generic.AbstractPosPrinter;
import ru.torteza.hdw.dev.printer.pos.DeviceInfoApi;
import ru.torteza.hdw.dev.printer.pos.ImageApi;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSettings;
import ru.torteza.hdw.dev.printer.pos.PosPrinterState;
import ru.torteza.hdw.dev.printer.pos.TextPrinterApi;
import ru.torteza.io.BidirectionPort;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.usb.UsbPort;

public class RexodPosPrinter extends AbstractPosPrinter
    implements TextPrinterApi, DeviceInfoApi {
  protected final BidirectionPort printerPort;
  protected final Logger printerLogger;
  private final PosStatusProvider status;
  private final PrinterIdentity info;

  public RexodPosPrinter(SerialPort port, PosPrinterSettings settings, Logger logger) {
    this(port, settings, "rexod", logger);
  }

  public RexodPosPrinter(UsbPort port, PosPrinterSettings settings, Logger logger) {
    this(port, settings, "rexod", logger);
  }


  /**
   * The serial and USB constructors end here. Both readers only receive the port, and the timeout
   * is set after they exist, so their reads use it.
   */
  public RexodPosPrinter(BidirectionPort port, PosPrinterSettings settings, String model, Logger logger) {
    super(port, settings, model, logger);
    printerPort = port;
    printerLogger = logger;
    status = new RexodStatusReader(port, logger);
    info = new RexodInfoReader(port);
    port.setTimeout(2000);
  }

  @Override
  public DeviceInfoApi getInfoApi() {
    return this;
  }

  @Override
  public PosPrinterState getState() throws IOException {
    return status.readState();
  }

  @Override
  public ImageApi getImageApi() {
    return this;
  }

  @Override
  public int getDeviceId() throws IOException {
    return info.readModelCode();
  }

  @Override
  public String getVendor() throws IOException {
    return "Rexod";
  }

  @Override
  public String getModel() throws IOException {
    return info.readModelName();
  }

  @Override
  public String getFirmware() throws IOException {
    return info.readVersion();
  }

  @Override
  public TextPrinterApi getTextApi() {
    return this;
  }

  /**
   * Returns 1 without querying the port; the actual printer state comes from getState.
   */
  @Override
  public int getStatus() {
    return 1;
  }



  @Override
  public void writeText(String text) throws IOException {
    // The bytes are a fixed six-byte header, then a two-byte length of the UTF-8 payload, then
    // the text encoded as UTF-8.
    byte[] payload = text.getBytes(StandardCharsets.UTF_8);
    // The length counts UTF-8 bytes, not characters: "Ж1" is three bytes, so the length field
    // carries 3.
    byte[] bytes =  ByteUtil.concat(new byte[][] {
        {0x1D, 0x6C, (byte)0xC8, 0x00, 0x00, 0x0A},
        ByteUtil.LittleEndianUtil.toBigEndianBytes(payload.length, 2),
        payload
    });
    // The whole packet, header and payload, is logged in hex at info level on every call, before
    // it is written.
    printerLogger.info("QR bytes: {}", ByteUtil.toHex(bytes));
    printerPort.write(bytes);
  }
}
