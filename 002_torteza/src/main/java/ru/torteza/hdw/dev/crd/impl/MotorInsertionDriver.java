package ru.torteza.hdw.dev.crd.impl;

import org.apache.log4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hdw.dev.crd.CRMsg;
import ru.torteza.hdw.dev.crd.CardReaderException;
import ru.torteza.hdw.dev.crd.CardStateListener;
import ru.torteza.hdw.dev.crd.MotorApi;
import ru.torteza.io.serial.SerialPort;

/**
 * An abstract class for creating the drivers for devices
 * from the transport control subsystem.
 * The class implements an interface for cardreaders with motor capture mode.
 */
public abstract class MotorInsertionDriver
      extends BaseCardReaderDriver
      implements MotorApi
{

  /**
   * Creates driver without support transport control subsystem.
   *
   * @param deviceId is driver and device identifier.
   * @param baseDrvVersion is base driver version used for create this driver.
   * @param log is driver logger.
   */
  public MotorInsertionDriver(DeviceId deviceId, String baseDrvVersion, Logger log) {
    super(deviceId, baseDrvVersion, log);
  }

  /**
   * Creates driver with support transport control subsystem.
   *
   * @param deviceId is driver and device identifier.
   * @param port is a serial port connected to the device.
   * @param baseDrvVersion is base driver version used for create this driver.
   * @param log is driver logger.
   */
  public MotorInsertionDriver(
        DeviceId deviceId, SerialPort port, String baseDrvVersion, Logger log)
  {
    super(deviceId, port, baseDrvVersion, log);
  }

  /**
   * The driver is its own motor API, so this is never null.
   */
  @Override
  public MotorApi getMotorApi() {
    return this;
  }

  @Override
  public void captureCard() throws CardReaderException {
    // Capture is allowed only from card states 1, 2 or 4. Any other state, including 3 itself, is
    // rejected before anything changes.
    if (!(currCardState == CardStateListener.CARD_STATE_INSIDE
          || currCardState == CardStateListener.CARD_STATE_RETURNING
          || currCardState == CardStateListener.CARD_STATE_IN_GATE))
    {
       // This is unchecked, so it escapes callers that handle only CardReaderException.
       throw new IllegalStateException("The card cannot be captured from the "
             + CRMsg.getCardState(currCardState));
    }
    // No device command is sent here; only the tracked card state is moved to 3.
    updateCardState(CardStateListener.CARD_STATE_CAPTURE);
  }
}
