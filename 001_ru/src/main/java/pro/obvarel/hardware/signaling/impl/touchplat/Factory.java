/*
 * Factory for the TouchPlat signaller. `create` reads the port name from the "port" property and
 * builds a serial port through `PortFactory` with `SerialParams(9600)`. It wraps that port in a
 * `TouchPlatSignaller`. This factory offers no probe and no checker: both creators return null.
 */
package pro.obvarel.hardware.signaling.impl.touchplat;

import java.util.Properties;

import pro.obvarel.hardware.signaling.ImplementationFactory;
import pro.obvarel.hardware.signaling.SignallerCreatingException;
import pro.obvarel.hardware.signaling.SignallerProvider;

import ru.torteza.hardware.lookup.DeviceChecker;
import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.io.PortFactory;
import ru.torteza.io.WrongPortFormatException;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;

public class Factory implements ImplementationFactory {

  public static final DeviceDescription DESCRIPTION = new DeviceDescription("sgn", "touchplat1", "TouchPlat v1");

  @Override
  public SignallerProvider create(Properties properties) throws SignallerCreatingException {
    try {
      // The port is only built here. `TouchPlatSignaller.onStart` is where `open()` is called on
      // it.
      return new TouchPlatSignaller(PortFactory.createSerialPort(properties.getProperty("port"), new SerialParams(9600)));
    } catch (WrongPortFormatException e) {
      // `WrongPortFormatException` from a malformed port name is wrapped, so callers handle a
      // single creation exception type.
      throw new SignallerCreatingException(e);
    }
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
