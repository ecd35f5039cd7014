/*
 * Plugs the EBDS driver into CashProcessingDeviceFactory: create builds an EbdsDevice from the
 * supplied port, storage and logger, and createSearchable supplies an EbdsSearch probe for device
 * discovery.
 */
package ru.torteza.hardware.bvr.ebds;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.dev.cpd.CashDriver;
import ru.torteza.hdw.dev.cpd.CashProcessingDeviceFactory;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

public class Factory extends CashProcessingDeviceFactory {
  public static final DeviceDescription DESCRIPTION = new DeviceDescription("", "", "",
      "Driver for MEI SC / SC Advance");


  @Override
  protected CashDriver create(SerialPort port, Serializator storage, Logger logger,
      CashProcessingDeviceFactory.DeviceKey settings) {
    return new EbdsDevice(port, storage, logger);
  }

  @Override
  public DeviceDescription getDeviceDescription() {
    return DESCRIPTION;
  }

  @Override
  public Probe createSearchable() {
    return new EbdsSearch();
  }
}
