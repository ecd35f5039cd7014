/*
 * Factory for the stub signaller. `create` ignores its properties and returns a new
 * `StubSignaller`. This factory offers no search probe and no device checker: both creators return
 * null.
 */
package pro.obvarel.hardware.signaling.impl.stub;

import java.util.Properties;

import pro.obvarel.hardware.signaling.ImplementationFactory;
import pro.obvarel.hardware.signaling.SignallerProvider;

import ru.torteza.hardware.lookup.DeviceChecker;
import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.io.serial.SerialPort;

public class Factory implements ImplementationFactory {

  public static final DeviceDescription DESCRIPTION = new DeviceDescription("sgn", "stub", "Obvarel v1");

  @Override
  public SignallerProvider create(Properties properties) {
    // The properties are never read, so every call yields a fresh, independent `StubSignaller`
    // that opens no port.
    return new StubSignaller();
  }

  @Override
  public DeviceDescription getDeviceDescription() {
    return DESCRIPTION;
  }

  @Override
  public Probe createSearchable() {
    return null;
  }

  @Override
  public DeviceChecker createChecker(SerialPort port) {
    return null;
  }

}
