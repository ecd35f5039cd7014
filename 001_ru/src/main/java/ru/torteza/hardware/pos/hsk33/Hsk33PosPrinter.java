/*
 * Drives the hsk33 printer over a two-way port. State requests go to an Hsk33StatusReader built on
 * the same port. Text is sent as three framed commands written back to back, each an eight-byte
 * header carrying a two-byte length, optionally followed by data.
 */
package ru.torteza.hardware.pos.hsk33;

import java.io.IOException;

import org.slf4j.Logger;

import ru.torteza.hardware.pos.PosStatusProvider;
import ru.torteza.hardware.pos.generic.AbstractPosPrinter;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSettings;
import ru.torteza.hdw.dev.printer.pos.PosPrinterState;
import ru.torteza.hdw.dev.printer.pos.TextPrinterApi;
import ru.torteza.io.BidirectionPort;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.Port;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.usb.UsbPort;

public class Hsk33PosPrinter extends AbstractPosPrinter
    implements TextPrinterApi {
  protected final BidirectionPort printerPort;
  protected final Logger printerLogger;
  private final PosStatusProvider status;

  public Hsk33PosPrinter(SerialPort port, PosPrinterSettings settings, Logger logger) {
    this(port, settings, "hsk33", logger);
  }

  public Hsk33PosPrinter(UsbPort port, PosPrinterSettings settings, Logger logger) {
    this(port, settings, "hsk33", logger);
  }


  /**
   * The serial and USB constructors both end here. The status reader only receives the port, so
   * its requests run under the timeout set on the last line.
   */
  public Hsk33PosPrinter(BidirectionPort port, PosPrinterSettings settings, String model, Logger logger) {
    super(port, settings, model, logger);
    printerPort = port;
    printerLogger = logger;
    status = new Hsk33StatusReader(port, logger);
    port.setTimeout(2000);
  }


  @Override
  public PosPrinterState getState() throws IOException {
    return status.readState();
  }

  /**
   * Returns the constant 1 without touching the port; real printer state comes from getState.
   */
  @Override
  public int getStatus() {
    return 1;
  }

  @Override
  public void writeText(String text) throws IOException {
    printText(printerPort, text);
  }

  @Override
  public TextPrinterApi getTextApi() {
    return this;
  }

  /**
   * The three commands always go in this order, and only the middle one carries data.
   * text.getBytes() uses the JVM default charset, so the bytes sent depend on that platform
   * setting.
   */
  public static void printText(Port port, String text) throws IOException {
    sendCommand(port, 0x31, 0x43, 0x05);
    sendCommand(port, 0x31, 0x50, 0x30, text.getBytes());
    sendCommand(port, 0x31, 0x51, 0x30);
  }

  private static void sendCommand(Port port, int sh, int cn, int ps) throws IOException {
    sendCommand(port, sh, cn, ps, null);
  }

  private static void sendCommand(Port port, int sh, int cn, int ps, byte[] data) throws IOException {
    byte[] pocket = new byte[8 + (data != null ? data.length : 0)];
    pocket[0] = 0x1D;
    pocket[1] = 0x28;
    pocket[2] = 0x6B;
    // The length field counts every byte after the first five, low byte first. With two data bytes
    // the packet is 10 long, so the field is 5 then 0. With 300 data bytes it is 303, giving 47
    // then 1. With no data the packet is 8 long and the field is 3 then 0.
    pocket[3] = ByteUtil.toByte((pocket.length - 5) % 256);
    pocket[4] = ByteUtil.toByte((pocket.length - 5) / 256);
    pocket[5] = ByteUtil.toByte(sh);
    pocket[6] = ByteUtil.toByte(cn);
    pocket[7] = ByteUtil.toByte(ps);
    if (data != null) {
      System.arraycopy(data, 0, pocket, 8, data.length);
    }
    port.write(pocket);
  }

}
