/*
 * Creates the same EBDS driver from a Properties map: the "port" property names the serial port,
 * which is set to 9600 baud, seven data bits, even parity and one stop bit, and a logger named
 * ru.torteza.hardware.bvr is attached. Discovery uses an EbdsSearch probe.
 */
package ru.torteza.hardware.bvr.ebds;

import java.util.Properties;

import org.slf4j.LoggerFactory;

import ru.torteza.hardware.lookup.DeviceChecker;
import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.CreatingException;
import ru.torteza.hdw.dev.cpd.CashDriver;
import ru.torteza.hdw.dev.cpd.ImplementationFactory;
import ru.torteza.io.PortFactory;
import ru.torteza.io.WrongPortFormatException;
import ru.torteza.io.serial.DataBits;
import ru.torteza.io.serial.Parity;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.serial.StopBits;
import ru.torteza.storage.io.Serializator;

public class Factory2 implements ImplementationFactory {
  public static final DeviceDescription DESCRIPTION = new DeviceDescription("", "", "",
      "Driver for MEI SC / SC Advance");

  @Override
  public CashDriver create(Properties settings, Serializator storage) throws CreatingException {
    try {
      // The link starts at 7E1, whereas EbdsProtocol.negotiateSpeed returns 8N1 parameters for any
      // speed it agrees.
      return new EbdsDevice(PortFactory.createSerialPort(settings.getProperty("port"),
          new SerialParams(9600, DataBits.Seven, StopBits.One, Parity.Even)), storage,
          LoggerFactory.getLogger("ru.torteza.hardware.bvr"));
    }
    catch (WrongPortFormatException e) {
      // A malformed port name surfaces as CreatingException, with the original exception as its
      // cause.
      throw new CreatingException(e);
    }
  }

  @Override
  public DeviceDescription getDeviceDescription() {
    return DESCRIPTION;
  }

  @Override
  public Probe createSearchable() {
    return new EbdsSearch();
  }

  @Override
  public DeviceChecker createChecker(SerialPort port) {
    // No device checker is offered; callers receive null.
    return null;
  }
}
