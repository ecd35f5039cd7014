/*
 * Creates dispenser drivers and descriptors from a device class and a type name. Bill and coin
 * drivers share createDriver and differ only in the class, "bdm" or "cdm". The class selects which
 * driver is loaded by reflection and the file pattern used to store its state. createDescriptor
 * reads six integer parameters from the properties for that class and type.
 */
package ru.torteza.hdw.dev.cashdisp;

import java.io.File;
import java.text.MessageFormat;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

import ru.torteza.hdw.BaseFactory;
import ru.torteza.hdw.CreatingException;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.FileSet;
import ru.torteza.storage.io.Serializator;
import ru.torteza.storage.io.SolidSerializator;

public final class CashDispenserFactory extends BaseFactory {

  /**
   * Private constructor, because only static methods are used.
   */
  private CashDispenserFactory() {
  }

  public static CashDispenserDriver createBillDriver(String type, SerialPort port, File file, Logger log)
          throws CreatingException {
    return createDriver("bdm", type, port, file, log);
  }

  public static CashDispenserDriver createCoinDriver(String type, SerialPort port, File file, Logger log)
          throws CreatingException {
    return createDriver("cdm", type, port, file, log);
  }

  public static CashDispenserDescriptor createDescriptor(String dclass, String type) throws CreatingException {
    checkType(type);
    Properties prop = getParamProperties(dclass, type);
    int features = getIntParam(prop, "features");
    int boxCount = getIntParam(prop, "box.count");
    int boxCapacity = getIntParam(prop, "box.capacity");
    int rejectCapacity = getIntParam(prop, "reject.capacity");
    int totalCnt = getIntParam(prop, "payout.count.total");
    int boxCnt = getIntParam(prop, "payout.count.box");
    return new CashDispenserDescriptor(features, boxCapacity, rejectCapacity, boxCount, boxCnt, totalCnt);
  }

  /**
   * The first argument is the device class ("bdm" or "cdm") and the second the driver name. For
   * example, "bdm" and "x" load ru.torteza.hardware.bdm.x.driver.Driver.
   */
  private static CashDispenserDriver createDriver(String type, String driver, SerialPort port, File file, Logger log) throws CreatingException {
    // Runs outside the try block, so its failures are not wrapped into CreatingException here.
    check(driver, port, log);
    String pkg = MessageFormat.format("ru.torteza.hardware.{0}.{1}.driver.Driver", type, driver);
    Serializator sz = null;
    try {
      // The pattern is the class plus ".0{0}", for example "bdm.0{0}". The placeholder is left for
      // FileSet, and the file is taken from the absolute path of the given file.
      sz = new SolidSerializator(new FileSet(file.getAbsolutePath(), type + ".0{0}"));
      // The driver class must have a public constructor taking (String, SerialPort, Serializator,
      // Logger), and it receives the driver name and this serializer.
      return (CashDispenserDriver) Class.forName(pkg)
              .getConstructor(String.class, SerialPort.class, Serializator.class, Logger.class)
              .newInstance(driver, port, sz, log);
    }
    catch (Exception ex) {
      // sz is still null if the serializer itself failed to build, and closeQuietly does nothing
      // for null. Otherwise the serializer is closed before the cause is wrapped and rethrown.
      IOUtils.closeQuietly(sz);
      throw new CreatingException(ex);
    }
  }
}
