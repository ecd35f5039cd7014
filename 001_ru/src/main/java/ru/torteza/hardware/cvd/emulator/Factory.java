/*
 * Creates the emulated dispenser from a dispenser configuration and exposes its fixed description
 * and descriptor. It offers no search probe or port checker and returns null for both.
 */
package ru.torteza.hardware.cvd.emulator;

import ru.torteza.hardware.lookup.DeviceChecker;
import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.search.Probe;
import ru.torteza.hdw.CreatingException;
import ru.torteza.hdw.dev.cvd.AbstractImplementationFactory;
import ru.torteza.hdw.dev.cvd.CvdDescriptor;
import ru.torteza.hdw.dev.cvd.DispenserConfiguration;
import ru.torteza.hdw.dev.cvd.DispenserHandle;
import ru.torteza.io.serial.SerialPort;

public class Factory extends AbstractImplementationFactory {
  public static final DeviceDescription DESCRIPTION =
      new DeviceDescription("cvd", "emulator", "Obvarel emulato");

  /**
   * EmulatorDevice.getDescriptor returns this shared instance.
   */
  public static final CvdDescriptor DESCRIPTOR = new CvdDescriptor(1);

  @Override
  public DispenserHandle create(DispenserConfiguration config) throws CreatingException {
    // Checking the same conditions as the EmulatorDevice constructor makes a missing config or an
    // empty case list surface as CreatingException rather than IllegalArgumentException.
    if (config.getEmulatorConfig() == null) throw new CreatingException("Emulator config is not found");
    if (config.getEmulatorConfig().getTestCases() ==null || config.getEmulatorConfig().getTestCases().length == 0) throw new CreatingException("Emulator test cases are not found");

    return new EmulatorDevice(config);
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
