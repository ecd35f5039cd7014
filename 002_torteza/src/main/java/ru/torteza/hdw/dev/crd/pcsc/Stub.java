/*
 * Stands in for the PC/SC driver when no reader is available: its run step reports a creation
 * error, it describes itself with type 0, and it refuses IC access with a CardReaderException.
 */
package ru.torteza.hdw.dev.crd.pcsc;

import org.apache.log4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.hdw.dev.crd.CardReaderException;
import ru.torteza.hdw.dev.crd.Description;
import ru.torteza.hdw.dev.crd.IcApi;
import ru.torteza.hdw.dev.crd.impl.ManualInsertionDriver;

public class Stub extends ManualInsertionDriver {

  private static final Description DESC = new Description(0);

  public Stub(Logger log) {
    super(new DeviceId((short) 7, "pc/sc @ broken", (short) 0), "2.0", log);
  }

  @Override
  protected void _run() throws InterruptedException {
    // Publishes the error state once and returns at once instead of polling.
    updateState(new DeviceState((short) 7,DeviceState.STATE_CREATING_ERROR));
  }

  @Override
  public Description getDescription() {
    return DESC;
  }

  @Override
  public IcApi getIcApi() throws CardReaderException {
    throw new CardReaderException("Card reader is not found");
  }
}
