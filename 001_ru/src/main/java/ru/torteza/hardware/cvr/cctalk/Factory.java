/*
 * Registers the ccTalk coin acceptor by supplying the cvr/cctalk description, a CctalkSearch
 * prober and a new CctalkCoinAcceptor for each create call.
 */
package ru.torteza.hardware.cvr.cctalk;

import org.slf4j.Logger;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.dev.cpd.CashDriver;
import ru.torteza.hdw.dev.cpd.CashProcessingDeviceFactory;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

public class Factory extends CashProcessingDeviceFactory {
  public static final DeviceDescription DESCRIPTION = new DeviceDescription("cvr", "cctalk", "CCTALK");

  @Override
  protected CashDriver create(SerialPort port, Serializator serializator, Logger log, CashProcessingDeviceFactory.DeviceKey config) {
    // The device key is not used; every acceptor is built only from the port, serializator and
    // logger.
    return new CctalkCoinAcceptor(port, serializator, log);
  }

  @Override
  public DeviceDescription getDeviceDescription() {
    return DESCRIPTION;
  }

  @Override
  public Probe createSearchable() {
    return new CctalkSearch();
  }
}
