/*
 * Adds the manual emulator to the cash-processing factory framework. create ignores the serial
 * port and builds an EmulatorCashAcceptor with the currency taken from the device key settings.
 */
package ru.torteza.hardware.bvr.manual;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.dev.cpd.CashDriver;
import ru.torteza.hdw.dev.cpd.CashProcessingDeviceFactory;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

public class Factory extends CashProcessingDeviceFactory {



  /**
   * The emulator builds its DeviceId from this description's type.
   */
  public static final DeviceDescription DESCRIPTION = new DeviceDescription("bvr", "manual", "Emulator");


  @Override
  protected CashDriver create(SerialPort port, Serializator serializator, Logger logger, DeviceKey settings) {
    return new EmulatorCashAcceptor(settings.getCurrency(), serializator, logger);
  }

  @Override
  public DeviceDescription getDeviceDescription() {
    return DESCRIPTION;
  }

  @Override
  public Probe createSearchable() {
    // No search probe is offered.
    return null;
  }

}
