/*
 * Adds the NV200 validator to the cash-processing factory framework. create passes the serial
 * port, serializator and logger to NV200CashAcceptor and ignores the device key settings.
 */
package ru.torteza.hardware.bvr.nv200;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.dev.cpd.CashDriver;
import ru.torteza.hdw.dev.cpd.CashProcessingDeviceFactory;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

public class Factory extends CashProcessingDeviceFactory {


  public static final DeviceDescription DESCRIPTION = new DeviceDescription("bvr", "nv200", "NV200");


  @Override
  public CashDriver create(SerialPort p, Serializator s, Logger l, DeviceKey settings) {
    return new NV200CashAcceptor(p, s, l);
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
