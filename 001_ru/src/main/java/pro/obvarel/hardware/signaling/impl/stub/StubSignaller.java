/*
 * Signaller driver with no hardware behind it. On start it publishes device info built from its
 * own device id and reports an OK state. Reset and idle only write log lines, and status changes
 * are dropped.
 */
package pro.obvarel.hardware.signaling.impl.stub;

import java.io.IOException;

import pro.obvarel.hardware.signaling.AbstractSignallerDriver;
import pro.obvarel.hardware.signaling.SignallerStatus;

import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.ralriro.model.hardware.DeviceState;

public class StubSignaller extends AbstractSignallerDriver {

  public StubSignaller() {
    super(pro.obvarel.hardware.signaling.impl.touchplat.Factory.DESCRIPTION.getType(), "1.0.0");
  }

  @Override
  protected void onStatusChanged(SignallerStatus status) {
  }

  @Override
  protected void onReset() {
    logger.info("Close device");
  }

  @Override
  protected void onStart() {
    DeviceId id = getDeviceId();
    updateInfo(new DeviceInfo.DeviceInfoBuilder(id.getDeviceClass(), id.getType(), id.getNumber()).build());
    updateStatus(DeviceState.STATE_OK);
  }

  @Override
  protected void onIdle() throws IOException {
    logger.info("Check status");
  }

}
