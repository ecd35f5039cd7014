package ru.torteza.hdw.dev.crd.impl;

import org.apache.log4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hdw.dev.crd.MotorApi;
import ru.torteza.io.serial.SerialPort;

/**
 * An abstract class for creating the drivers for devices
 * from the transport control subsystem.
 * The class implements an interface for cardreaders of
 * the manual card loading type.
 */
public abstract class ManualInsertionDriver extends BaseCardReaderDriver{

  /**
   * Creates driver with support transport control subsystem.
   *
   * @param deviceId is driver and device identifier.
   * @param port is a serial port connected to the device.
   * @param baseDrvVersion is base driver version used for create this driver.
   * E.g. "4.1"
   * @param log is driver logger.
   */
  public ManualInsertionDriver(
        DeviceId deviceId, SerialPort port, String baseDrvVersion,
        Logger log) {
    super(deviceId, port, baseDrvVersion, log);
  }

  /**
   * Creates driver without support transport control subsystem.
   *
   * @param deviceId is driver and device identifier.
   * @param baseDrvVersion is base driver version used for create this driver.
   * E.g. "4.1"
   * @param log is driver logger.
   */
  public ManualInsertionDriver(DeviceId deviceId, String baseDrvVersion,
        Logger log) {
    super(deviceId, baseDrvVersion, log);
  }

  /**
   * A manual-insertion reader has no motor, so this is always null; callers must check before
   * using motor operations.
   */
  @Override
  public MotorApi getMotorApi() {
    return null;
  }

}
