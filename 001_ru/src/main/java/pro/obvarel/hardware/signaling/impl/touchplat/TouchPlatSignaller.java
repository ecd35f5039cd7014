/*
 * Signaller driver for the TouchPlat device. Start publishes device info, opens the port, writes
 * the current status color and reports OK. Later status changes are queued as `StatusJob`
 * commands, and each idle call rewrites the current color. Reset closes the port.
 */
package pro.obvarel.hardware.signaling.impl.touchplat;

import java.io.IOException;

import pro.obvarel.hardware.signaling.AbstractSignallerDriver;
import pro.obvarel.hardware.signaling.SignallerStatus;

import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.io.serial.SerialPort;

class TouchPlatSignaller extends AbstractSignallerDriver {

  private final TouchPlatPort driver;

  public TouchPlatSignaller(SerialPort port) {
    super(Factory.DESCRIPTION.getType(), "1.0.0");
    // The port wrapper shares this driver's logger, so its "> ..." command traces appear alongside
    // the driver's own messages.
    this.driver = new TouchPlatPort(port, logger);
  }

  @Override
  protected void onStatusChanged(SignallerStatus status) {
    commandQueue.add(new StatusJob(driver, status));
  }

  @Override
  protected void onStart() throws IOException {
    DeviceId id = getDeviceId();
    updateInfo(new DeviceInfo.DeviceInfoBuilder(id.getDeviceClass(), id.getType(), id.getNumber()).build());
    logger.info("Try to open device");
    driver.open();
    logger.info("Success");
    // This runs only after `open` succeeds. If `open` or this write throws, `updateStatus` is
    // skipped and OK is never reported.
    driver.writeColor(getStatus().getStatus().getColor());
    updateStatus(DeviceState.STATE_OK);
  }

  @Override
  protected void onReset() {
    logger.info("Close device");
    driver.close();
  }

  @Override
  protected void onIdle() throws IOException {
    logger.debug("Check status");
    driver.writeColor(getStatus().getStatus().getColor());
  }

}
