/*
 * Lends out a single shared wrapper around one card reader and keeps track of whether a caller
 * asked for exclusive use. getCardReader refuses while an exclusive holder has not released,
 * stores the requested exclusive flag and reopens the wrapper. The wrapper's release clears that
 * flag and closes the wrapper again. The outer exclusive field is state shared between the storage
 * and its inner proxy.
 */
package ru.torteza.hdw.dev.crd.impl;

import java.util.List;

import ru.torteza.hdw.BusyException;
import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.hdw.base.UpdateApi;
import ru.torteza.hdw.dev.crd.CardReader;
import ru.torteza.hdw.dev.crd.CardReaderException;
import ru.torteza.hdw.dev.crd.CardReaderStore;
import ru.torteza.hdw.dev.crd.CardStateListener;
import ru.torteza.hdw.dev.crd.CustomApi;
import ru.torteza.hdw.dev.crd.Description;
import ru.torteza.hdw.dev.crd.IcApi;
import ru.torteza.hdw.dev.crd.MagneticApi;
import ru.torteza.hdw.dev.crd.MotorApi;
import ru.torteza.hdw.dev.sensors.Sensor;
import ru.torteza.hdw.listener.DeviceInfoListener;
import ru.torteza.hdw.listener.DeviceStateListener;
import ru.torteza.hdw.listener.ProblemListener;

public class CardReaderStorage implements CardReaderStore {

  /**
   * Always the proxy, never the raw reader, so every caller gets the same instance and shares its
   * released flag.
   */
  private final CardReader cardReader;
  /**
   * True from an exclusive getCardReader until the proxy's release resets it; a non-exclusive
   * hand-out leaves it false.
   */
  private boolean exclusive;

  public CardReaderStorage( CardReader cardReader ) {
    this.cardReader = new CardReaderProxy(cardReader);
  }

  @Override
  public CardReader getCardReader( boolean exclusive ) throws BusyException {
    // Example: getCardReader(true) followed by getCardReader(false) throws BusyException. Two
    // non-exclusive calls in a row both succeed, and an exclusive call after a non-exclusive one
    // also succeeds.
    if (this.exclusive) throw new BusyException("The cardreader already busy");
    // Only reached when the field is false, so it simply records what this caller asked for.
    this.exclusive = exclusive;
    ((CardReaderProxy) cardReader).isReleased = false;
    return cardReader;
  }

  /**
   * Every delegating call first checks the released flag. isReleased is cleared again when
   * getCardReader hands this proxy out, so after release it stays unusable for every holder
   * only until the next successful getCardReader call.
   */
  private class CardReaderProxy implements CardReader {

    private final CardReader cardReader;
    private boolean isReleased;

    public CardReaderProxy( CardReader cardReader ) {
      this.cardReader = cardReader;
      isReleased = false;
    }

    @Override
    public void enableDevice( CardStateListener cardStateListener ) {
      checkLock();
      cardReader.enableDevice(cardStateListener);
    }

    @Override
    public void disableDevice() {
      checkLock();
      cardReader.disableDevice();
    }

    @Override
    public boolean isEnabled() {
      checkLock();
      return cardReader.isEnabled();
    }

    @Override
    public void release() {
      checkLock();
      // Lets the next getCardReader(true) succeed. Because checkLock runs first, a second release
      // on the same hand-out throws before any flag changes.
      if (exclusive) exclusive = false;
      // Set before delegating, so the proxy is already closed even if the wrapped release throws.
      isReleased = true;
      cardReader.release();
    }

    @Override
    public void ejectCard() throws CardReaderException {
      checkLock();
      cardReader.ejectCard();
    }

    @Override
    public Description getDescription() {
      checkLock();
      return cardReader.getDescription();
    }

    @Override
    public MagneticApi getMagneticApi() {
      checkLock();
      return cardReader.getMagneticApi();
    }

    @Override
    public IcApi getIcApi() throws CardReaderException {
      checkLock();
      return cardReader.getIcApi();
    }

    @Override
    public MotorApi getMotorApi() {
      checkLock();
      return cardReader.getMotorApi();
    }

    @Override
    public DeviceState getState() {
      checkLock();
      return cardReader.getState();
    }

    @Override
    public void addStateListener( DeviceStateListener dl ) {
      checkLock();
      cardReader.addStateListener(dl);
    }

    @Override
    public void addInfoListener( DeviceInfoListener dl ) {
      checkLock();
      cardReader.addInfoListener(dl);
    }

    @Override
    public void addProblemListener( ProblemListener dl ) {
      checkLock();
      cardReader.addProblemListener(dl);
    }

    private void checkLock() {
      // Thrown by every checked call after release, for all holders of the proxy alike.
      if(isReleased) throw new IllegalArgumentException("Control is lost");
    }
    /**
     * This method and the getters for sensors, the custom API and the device id return null
     * without calling checkLock, so they never reach the wrapped reader.
     */
    public UpdateApi getUpdateApi() { return null; }

    public List<Sensor> getSensors() {
      return null;
    }

    @Override
    public CustomApi getCustomApi() {
      return null;
    }

    @Override
    public boolean isOk() {
      checkLock();
      return cardReader.isOk();
    }

    @Override
    public int getCurrentCardState() {
      checkLock();
      return cardReader.getCurrentCardState();
    }

    @Override
    public DeviceId getDeviceId() {
      return null;
    }
  }
}
