/*
 * Drives an NV200 validator over SSP and turns the events it reports into driver notifications.
 * Each poll response goes to an EventDispatcher, which calls SspEventHandler. The handler maps
 * channels to denominations through the registry that initDevice builds, and it keeps the current
 * note in lastBill from read or credit through stacked. The escrow is marked unsafe while a note
 * is being stacked. A null deviceSetup is the signal to reinitialise, and an IOException sets it
 * back to null.
 */
package ru.torteza.hardware.bvr.nv200;

import java.io.IOException;
import java.util.Arrays;

import org.slf4j.Logger;

import ru.ralriro.currency.Denomination;
import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.hardware.proto.essp.Banknote;
import ru.torteza.hardware.proto.essp.EventDispatcher;
import ru.torteza.hardware.proto.essp.NullStateListener;
import ru.torteza.hardware.proto.essp.SSP;
import ru.torteza.hardware.proto.essp.SspDevice;
import ru.torteza.hardware.proto.essp.ValidatorSetup;
import ru.torteza.hardware.proto.essp.WrongSequenceException;
import ru.torteza.hdw.CodeException;
import ru.torteza.hdw.base.DenominationRegistry;
import ru.torteza.hdw.dev.cpd.SimpleCashInfo;
import ru.torteza.hdw.dev.cpd.cash.CashAcceptorDriverBase;
import ru.torteza.io.ByteBlock;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.storage.io.Serializator;

/**
 * NV200 driver over SSP. The work loop initialises the device when needed, applies the enable
 * state, and polls about every 200 ms.
 */
public class NV200CashAcceptor extends CashAcceptorDriverBase {

  private final SerialPort port;
  private final SspDevice protocol;

  private final Logger log;

  /**
   * Null until initDevice succeeds, and cleared again on any IOException or init failure.
   */
  private ValidatorSetup deviceSetup;
  /**
   * Rebuilt on every init. Code i is the i-th banknote in the device setup, which SSP reports as
   * channel i+1.
   */
  private DenominationRegistry<Banknote> units;
  /**
   * Last enable state sent by applyEnabled. It is tracked separately from the local flag in
   * work().
   */
  private boolean sentEnabled;


  public NV200CashAcceptor(SerialPort port, Serializator s, Logger l) {
    super(new DeviceId(3, Factory.DESCRIPTION.getType()), port, s, l);
    this.port = port;
    this.protocol = new SspDevice(port, 0, l);
    this.log = l;
  }

  @Override
  protected int getBoxType() {
    return 500;
  }

  @Override
  protected void work() throws InterruptedException {
    // Both this block and applyEnabled send enable changes. Each change is therefore sent
    // twice per pass, and the later write in poll uses mask 65535 rather than 255.
    boolean enabled = false;
    // Created once per work() call, so the same dispatcher and handler, including lastBill,
    // survive reinitialisation.
    EventDispatcher dispatcher = new EventDispatcher(new SspEventHandler(), 6, log);
    while (!Thread.currentThread().isInterrupted()) {
      try {
        if (deviceSetup == null) {
          initDevice();
          // Both flags are reset because initDevice leaves the device disabled, so the next
          // comparison re-sends the current enable state.
          enabled = false;
          sentEnabled = false;
        }
        boolean newEnabled = isEnabled();
        if (enabled != newEnabled) {
          if (newEnabled) {
            protocol.enable();
            protocol.setChannelInhibits(255);
          } else {
            protocol.disable();
            protocol.setChannelInhibits(0);
          }
          enabled = newEnabled;
        }
        poll(dispatcher);
        sleep(200);
      } catch (IOException e) {
        // Dropping deviceSetup and closing the port makes the next pass open and initialise the
        // device from scratch.
        handleError(e);
        deviceSetup = null;
        protocol.close();
        sleepRandom(500, 500);
      }
    }
  }

  /**
   * Synchronized with applyEnabled, so the enable state is applied before each poll request.
   */
  private synchronized void poll(EventDispatcher dispatcher) throws IOException {
    applyEnabled();
    // Dispatch runs the handler callbacks on this thread while still inside the synchronized poll.
    ByteBlock data = protocol.poll().getData();
    dispatcher.dispatch(data);
  }

  // brings the device's enable state in line with the driver's
  private synchronized void applyEnabled() throws IOException {
    boolean enabled = isEnabled();
    if (enabled != sentEnabled) {
      if (enabled) {
        log.info("Set enable");
        protocol.enable();
        protocol.setChannelInhibits(65535);
      } else {
        log.info("Set disable");
        protocol.disable();
        protocol.setChannelInhibits(0);
      }
      sentEnabled = enabled;
    }
  }

  private class SspEventHandler extends NullStateListener {

    /**
     * The most recent note read or credited; onStacked stacks this value.
     */
    private Denomination lastBill;

    @Override
    public void onRead(int channel) {
      // Channel 0 means a note is being read but its channel is not yet known. Otherwise the
      // channel is shifted down by one, e.g. channel 3 gives code 2.
      if (channel == 0) {
        log.info("Accepting");
        notifyEvent(1);
      } else {
        lastBill = units.getDenominationByCode(channel - 1);
        log.info("Accepting: {}", lastBill);
        rejectIfUnstackable(lastBill);
      }
    }

    @Override
    public void onSlaveReset() {
      log.info("Slave reset");
      setSafe(true);
    }

    @Override
    public void onStacking() {
      // Unsafe while the note moves toward the stacker, and safe again only if an unacceptable
      // note was successfully rejected.
      setSafe(false);
      if (rejectIfUnstackable(lastBill)) {
        setSafe(true);
      }
    }

    @Override
    public void onCredit(int channel) {
      lastBill = units.getDenominationByCode(channel - 1);
      log.info("Credit: {}, unit={}", channel, lastBill);
      if (rejectIfUnstackable(lastBill)) {
        setSafe(true);
      }
    }

    @Override
    public void onBoxReplaced() {
      updateStatus(0);
    }

    @Override
    public void onBoxRemoved() {
      updateStatus(2);
    }

    @Override
    public void onStackerFull() {
      updateStatus(1);
    }

    @Override
    public void onSafeJam() {
      updateStatus(3);
    }

    @Override
    public void onUnsafeJam() {
      updateStatus(3);
    }

    @Override
    public void onStacked() {
      setSafe(true);
      log.info("Notify cash storage");
      stackDenomination(lastBill);
      log.info("Bill stacked " + lastBill);
      notifyEvent(7);
    }

    @Override
    public void onDisabled() {

    }

    @Override
    public void onRejecting() {
      setSafe(true);
    }

    @Override
    public void onRejected() {
      notifyEvent(2);
      try {
        // A separate request made while the poll response is being dispatched; an IOException here
        // is logged and does not end the poll.
        protocol.getLastRejectCode().log(log);
      } catch (IOException e) {
        log.error("Error on get reject cause", e);
      }
    }

  }

  /**
   * Opens the port, syncs three times, reads identity, then leaves the device disabled with all
   * channels inhibited before setup and encryption. These exceptions are logged. If one is
   * thrown, deviceSetup is left null, the port is closed and the loop retries.
   */
  private void initDevice() throws IOException {
    try {
      long ts = System.currentTimeMillis();
      log.info("Open port");
      protocol.open();
      for (int i = 0; i < 3; i++) {
        protocol.sync().log(log);
      }

      int serial = protocol.getSerial().getDataOrThrow();
      log.info("Serial: {}", serial);
      String firmware = protocol.getFirmware().getDataOrThrow();
      log.info("Firmware: {}", firmware);
      String dataset = protocol.getDataset().getDataOrThrow();
      log.info("Dataset: {}", dataset);
      SSP.UnitType unitType = protocol.getUnitType().getDataOrThrow();
      log.info("Unit type: {}", unitType);

      protocol.disable().log(log);
      protocol.setChannelInhibits(0).log(log);
      protocol.enablePayoutDevice().log(log);
      log.info("Get device setup:");
      deviceSetup = protocol.getValidatorSetup().getDataOrThrow();
      log.info("   Firmware: {}", deviceSetup.getFirmware());
      log.info("   Country: {}", deviceSetup.getMainCountryCode());
      log.info("   Multiplier: {}", deviceSetup.getMultiplier());
      log.info("   Proto: {}", deviceSetup.getProto());
      log.info("   Secures: {}", Arrays.toString(deviceSetup.getSecures()));
      // requireSuccess stops init before the registry is built if encryption setup fails.
      protocol.initCrypto(SspDevice.initVector).log(log).requireSuccess();
      protocol.askEvents().log(log);


      units = new DenominationRegistry<>();
      SimpleCashInfo cashInfo = new SimpleCashInfo();
      Banknote[] banknotes = deviceSetup.getBanknotes();
      // The array index becomes the registry code. For example, the third banknote (i=2) is the
      // one reported as channel 3.
      for (int i = 0; i < banknotes.length; i++) {
        Banknote banknote = banknotes[i];
        Denomination denomination = parseDenomination(banknote.getCountry(), banknote.getNominal());
        units.register(i, banknote, denomination);
        cashInfo.add(denomination);
      }
      DeviceInfo.DeviceInfoBuilder descr = describe("ITL", "eSPP", "3.0.0", cashInfo);
      descr.withSerial(Integer.toString(serial));
      descr.withFirmware(deviceSetup.getFirmware());
      descr.withFirmware1("Dataset=" + dataset);
      descr.withInfo(firmware);
      descr.withModel(unitType.toString());
      updateInfo(descr.build());
      updateStatus(0);
      log.info("------- {}", (System.currentTimeMillis() - ts));
    } catch (WrongSequenceException | CodeException e) {
      log.error("Wrong sequence", e);
      deviceSetup = null;
      protocol.close();
    }
  }

  /**
   * Returns true only when the unit is not acceptable and the reject command succeeds. It returns
   * false when the unit is acceptable or when sending the reject command fails with an
   * IOException.
   */
  private boolean rejectIfUnstackable(Denomination unit) {
    if (!isAcceptable(unit)) {
      log.info("Can't stack, try reject banknote");
      try {
        return protocol.rejectBanknote().log(log).isSuccess();
      } catch (IOException er) {
        log.error("Can't reject banknote", er);
      }
    }
    return false;
  }

}
