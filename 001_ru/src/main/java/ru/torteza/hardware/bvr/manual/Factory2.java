/*
 * Builds the same emulator from a Properties object. The currency property defaults to "RUB", and
 * the logger is fixed to the "ru.torteza.hardware.bvr" name. It offers no device checker or search
 * probe.
 */
package ru.torteza.hardware.bvr.manual;

import java.util.Properties;

import org.slf4j.LoggerFactory;

import ru.torteza.hardware.lookup.DeviceChecker;
import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.dev.cpd.CashDriver;
import ru.torteza.hdw.dev.cpd.ImplementationFactory;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

public class Factory2 implements ImplementationFactory {
  /**
   * Same values as Factory.DESCRIPTION, but the emulator's DeviceId reads Factory's constant, not
   * this one.
   */
  public static final DeviceDescription DESCRIPTION = new DeviceDescription("bvr", "manual", "Emulator");


  @Override
  public CashDriver create(Properties settings, Serializator serializator) {
    return new EmulatorCashAcceptor(settings.getProperty("currency", "RUB"), serializator, LoggerFactory.getLogger("ru.torteza.hardware.bvr"));
  }

  @Override
  public DeviceChecker createChecker(SerialPort port) {
    return null;
  }

  @Override
  public DeviceDescription getDeviceDescription() {
    return DESCRIPTION;
  }

  @Override
  public Probe createSearchable() {
    return null;
  }
}
