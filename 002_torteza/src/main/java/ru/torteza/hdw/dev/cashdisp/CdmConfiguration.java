/*
 * Serial device configuration that also carries the dispenser options.
 */
package ru.torteza.hdw.dev.cashdisp;

import ru.torteza.hdw.base.SerialDevConfiguration;
import ru.torteza.io.serial.SerialPort;

public class CdmConfiguration extends SerialDevConfiguration {

  private final CdmOptions options;

  public CdmConfiguration(boolean enable, String type, SerialPort port, CdmOptions options) {
    super(enable, type, port);
    this.options = options;
  }

  public CdmOptions getOptions() {
    return options;
  }

  @Override
  public String toString() {
    return "BdsConfiguration{" + "type=" + getType() + ",port=" + getPort()+ "options=" + options + '}';
  }
}
