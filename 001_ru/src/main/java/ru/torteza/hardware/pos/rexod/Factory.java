/*
 * Registers the rexod driver with the POS printer factory: each createApi call builds a new
 * RexodPosPrinter on the supplied serial or USB port. getDescriptor and getDeviceDescription hand
 * back the static constants below as the same objects every time. The factory has no instance
 * fields, so calls do not affect one another.
 */
package ru.torteza.hardware.pos.rexod;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hdw.dev.printer.pos.AbstractPosPrinterFactory;
import ru.torteza.hdw.dev.printer.pos.PosPrinterApi;
import ru.torteza.hdw.dev.printer.pos.PosPrinterDescriptor;
import ru.torteza.hdw.dev.printer.pos.PosPrinterSettings;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.usb.UsbPort;

public class Factory extends AbstractPosPrinterFactory {
  /**
   * Defines the device identity {@link ru.torteza.hardware.lookup.DeviceDescription}
   */
  public static final DeviceDescription DESCRIPTION = new DeviceDescription("pos", "rexod", "Rexod RX831");
  /**
   * Descriptor for a model
   */
  public static final PosPrinterDescriptor DESCRIPTOR = new PosPrinterDescriptor(
      3, 50, 80, 80, 0, 1
  );

  /**
   * Both port types reach the same four-argument printer constructor, which sets the model string
   * to rexod.
   */
  @Override
  public PosPrinterApi createApi(SerialPort port, PosPrinterSettings settings, Logger logger) {
    return new RexodPosPrinter(port, settings, logger);
  }

  @Override
  public PosPrinterApi createApi(UsbPort port, PosPrinterSettings settings, Logger logger) {
    return new RexodPosPrinter(port, settings, logger);
  }

  @Override
  public PosPrinterDescriptor getDescriptor() {
    return DESCRIPTOR;
  }

  @Override
  public DeviceDescription getDeviceDescription() {
    return DESCRIPTION;
  }
}
