/*
 * Builds sensor drivers by reflection from a driver type name and a port, and describes a driver's
 * supported features. createDriver checks its inputs and picks a helper by port type. Each helper
 * loads a class named after the type and calls its constructor that takes the port class,
 * SensorOptions and Logger.
 */
package ru.torteza.hdw.dev.sensors;

import org.apache.log4j.Logger;

import ru.torteza.hdw.BaseFactory;
import ru.torteza.hdw.CreatingException;
import ru.torteza.io.Port;
import ru.torteza.io.parallel.ParallelPort;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.usb.UsbPort;

public class SensorFactory extends BaseFactory {

  public static SensorDriver createDriver(String type, Port port, SensorOptions options, Logger log) throws CreatingException {
    check(type, port, log);
    if (options == null) {
      throw new CreatingException("Options is not set");
    }
    try {
      SensorDriver driver;
      // Any port type other than serial or USB is cast to ParallelPort. A failed cast, a missing
      // class or constructor, or a throwing constructor all surface as CreatingException from the
      // catch below.
      switch (port.getType()) {
        case SerialPort:
          return createSerialDriver(type, (SerialPort) port, options, log);
        case UsbPort:
          return createUsbDriver(type, (UsbPort) port, options, log);
        default:
          driver = createLptDriver(type, (ParallelPort) port, options, log);
      }
      return driver;
    } catch (Exception ex) {
      throw new CreatingException(ex);
    }
  }

  public static SensorDescriptor createDescriptor(String type) throws CreatingException {
    // getFeaturesQuetly is asked with group snr and this type, and its result becomes the
    // descriptor's feature mask.
    return new SensorDescriptor(getFeaturesQuetly("snr", type));
  }

  private static SensorDriver createSerialDriver(String type, SerialPort port, SensorOptions options, Logger log) throws Exception {
    // Type "Abc" resolves to ru.torteza.hardware.snr.abc.driver.Driver, which needs a public
    // constructor taking this port class, SensorOptions and Logger.
    String pkg = "ru.torteza.hardware.snr." + type.toLowerCase() + ".driver.Driver";
    Class cl = Class.forName(pkg);
    return (SensorDriver) cl.getConstructor(SerialPort.class, SensorOptions.class, Logger.class).newInstance(port, options, log);
  }

  private static SensorDriver createUsbDriver(String type, UsbPort port, SensorOptions options, Logger log) throws Exception {
    String pkg = "ru.torteza.hardware.snr." + type.toLowerCase() + ".driver.Driver";
    // Same lookup as the serial case; only the constructor's first parameter type differs.
    Class cl = Class.forName(pkg);
    return (SensorDriver) cl.getConstructor(UsbPort.class, SensorOptions.class, Logger.class).newInstance(port, options, log);
  }

  private static SensorDriver createLptDriver(String type, ParallelPort port, SensorOptions options, Logger log) throws Exception {
    String pkg = "ru.torteza.hardware.snr." + type.toLowerCase() + ".driver.Driver";
    Class cl = Class.forName(pkg);
    return (SensorDriver) cl.getConstructor(ParallelPort.class, SensorOptions.class, Logger.class).newInstance(port, options, log);
  }

}
