/*
 * Creates emulator terminal handles. Each create call prepares an 'emulator' subdirectory of the
 * data path and reads the common POS properties and the bio flag. It then wires a new
 * EmulatorTerminalApi with a one-second step into an EmulatorTerminal.
 */
package ru.torteza.pos.emulator.simple;

import java.io.File;
import java.util.Properties;

import ru.torteza.hardware.lookup.DeviceChecker;
import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.lookup.DeviceFactory;
import ru.torteza.hardware.search.Probe;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.pos.BusinessDayConfig;
import ru.torteza.pos.PosCreatingException;
import ru.torteza.pos.PosDescriptor;
import ru.torteza.pos.PosHandle;
import ru.torteza.pos.impl.AbstractImplementationFactory;

public class Factory extends AbstractImplementationFactory implements DeviceFactory {

  public static final DeviceDescription DESCRIPTION = new DeviceDescription("bcm", "emulator", "Acmesoft POS Emulator");

  @Override
  public PosHandle create(File dataPath, Properties props, BusinessDayConfig businessDayConfig) throws PosCreatingException {

    File check = new File(dataPath, "emulator");
    prepareStorage(check);

    // Bio support is on unless the 'bio' property is set; any value other than 'true', ignoring
    // case, turns it off.
    boolean bio = Boolean.parseBoolean(props.getProperty("bio", "true"));
    return new EmulatorTerminal(check, getPosProperties(props), new EmulatorTerminalApi(1000), bio);
  }

  @Override
  public PosDescriptor getDescriptor() {
    return new PosDescriptor(false);
  }

  @Override
  public DeviceDescription getDeviceDescription() {
    return DESCRIPTION;
  }

  @Override
  public Probe createSearchable() {
    // Returns null: the emulator offers no search probe, and createChecker likewise offers no
    // serial checker.
    return null;
  }

  @Override
  public DeviceChecker createChecker(SerialPort port) {
    return null;
  }

  @Override
  public String toString() {
    return "Factory{}";
  }
}
