/*
 * Emulated contact POS terminal driver that pushes a state code into its EmulatorTerminalApi on
 * start and stop and serves as its own hardware lifecycle. When bio is enabled, it also takes bio
 * operations by passing their inner operation to the regular operation start.
 */
package ru.torteza.pos.emulator.simple;

import java.io.File;

import ru.torteza.hdw.dev.Lifecycle;
import ru.torteza.pos.PosProperties;
import ru.torteza.pos.TortezaPosException;
import ru.torteza.pos.sberbio.SberBioListener;
import ru.torteza.pos.sberbio.SberBioOperation;
import ru.torteza.pos.terminal.ContactTerminalDriver;

class EmulatorTerminal extends ContactTerminalDriver implements Lifecycle, SberBioListener {

  private final EmulatorTerminalApi terminalApi;
  private final boolean bioEnabled;

  public EmulatorTerminal(File dataPath, PosProperties props, EmulatorTerminalApi api, boolean bio) {
    super(dataPath, Factory.DESCRIPTION.getType(), props, api);
    terminalApi = api;
    bioEnabled = bio;
  }

  @Override
  public Lifecycle getHardware() {
    return this;
  }

  @Override
  public void start() {
    terminalApi.setState(-7);
    updateStatus(-7);
  }

  @Override
  public void stop() {
    terminalApi.setState(0);
    updateStatus(0);
  }

  @Override
  public SberBioListener getSberBioListener() {
    // Null when bio is off, so callers get no bio listener from this driver.
    return bioEnabled ? this : null;
  }

  @Override
  public void startOperation(SberBioOperation operation) throws TortezaPosException {
    startOperation(operation.getOperation());
  }
}
