/*
 * Simulates a cash acceptor whose events come from the DriverControl listener rather than from a
 * device. work() publishes device info built from three cash profiles and resets status before it
 * starts draining the queue. enable() loads the bill and coin tables for the operation's currency,
 * and queued denomination events use those tables to turn codes into units. Both denomination and
 * stack events go through intervalPassed, a shared rate limit over lastEventTime, so an event that
 * arrives too soon after the last accepted one is logged and skipped.
 */
package ru.torteza.hardware.bvr.manual;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;

import ru.ralriro.currency.CashProfile;
import ru.ralriro.currency.CashProfileException;
import ru.ralriro.currency.CurrencyRegistry;
import ru.ralriro.currency.Denomination;
import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.hdw.dev.cashacc.CashInOperation;
import ru.torteza.hdw.dev.cpd.DriverControl;
import ru.torteza.hdw.dev.cpd.SimpleCashInfo;
import ru.torteza.hdw.dev.cpd.cash.CashAcceptorDriver;
import ru.torteza.storage.io.Serializator;

/**
 * Emulated cash acceptor. DriverControl calls only enqueue work, and work() runs each queued
 * event in turn on the driver thread. All status and stacking changes therefore happen on that one
 * thread.
 */
class EmulatorCashAcceptor extends CashAcceptorDriver {

  /**
   * Single listener created in the constructor and returned by every getDriverControl call.
   */
  private final DriverControl driverControl;
  /**
   * Unbounded queue, so listener calls never block; only work() takes from it.
   */
  private final BlockingQueue<Runnable> queue;

  /**
   * Minimum gap between accepted events, converted to milliseconds in intervalPassed.
   */
  private int intervalSeconds;
  /**
   * Time in milliseconds of the last event that passed the rate limit; starting at 0 lets the
   * first event through.
   */
  private long lastEventTime;
  /**
   * Stays null when the property is unset, in which case NORMAL notes are never stacked.
   */
  private String key;
  /**
   * Bill table for the enabled currency, indexed by event codes 0-3; set to null when the profile
   * cannot be loaded.
   */
  private Denomination[] units;
  /**
   * Coin table for the enabled currency, reached by event codes 4-7 minus 4.
   */
  private Denomination[] secondUnits;
  
  private final Logger log;
  /**
   * The configured currency, whose bills are added to the device info before the EUR and USD ones.
   */
  private final String currency;


  public EmulatorCashAcceptor(String currency, Serializator serializator, Logger log) {
    super(new DeviceId(3, Factory.DESCRIPTION.getType()), serializator, log);
    this.log = log;
    this.currency = currency;
    this.driverControl = new DriverEventListener();
    this.queue = new LinkedBlockingQueue<>();
  }


  @Override
  protected int getBoxType() {
    return 1000;
  }

  @Override
  protected long getFraudTimeout() {
    return 0;
  }

  @Override
  public DriverControl getDriverControl() {
    return driverControl;
  }

  @Override
  public void work() {
    log.info("Thread start, version=7.1.8");
    // Read once per thread start. Changing the system property later has no effect until work()
    // runs again.
    key = System.getProperty("ralriro.hdw.stub.cashin.key");
    SimpleCashInfo info = new SimpleCashInfo();
    // The three loads run in order, and the first failure skips the rest, but the device info is
    // still published with whatever was added.
    try {
      loadCashProfile(info, currency);
      loadCashProfile(info, "EUR");
      loadCashProfile(info, "USD");
    } catch (CashProfileException e) {
      log.error("Error on get cash profile", e);
    }
    DeviceInfo.DeviceInfoBuilder di = describe("PAY-LOGIC", "RALRIRO", "7.1.8", info);
    di.withModel("VACCEPTOR 2.0");
    updateInfo(di.build());
    updateStatus(0);
    try {
      while (!Thread.currentThread().isInterrupted()) {
        queue.take().run();
      }
    } catch (InterruptedException e) {
      // Restores the interrupt flag that take() cleared, so the thread still reads as interrupted
      // after the loop.
      Thread.currentThread().interrupt();
    }
    log.info("Thread stop");
  }

  private void loadCashProfile(SimpleCashInfo info, String currency) throws CashProfileException {
    // Appends every bill of the named currency's profile to the shared info.
    info.addAll(Arrays.asList(CurrencyRegistry.getCashProfile(currency).getBills()));
  }

  @Override
  public void enable(CashInOperation operation) {
    try {
      log.info("Load bill table for currency: {}", operation.getCurrency());
      // The tables are assigned before super.enable, so they are set by the time the base class
      // reports the device enabled.
      CashProfile cashProfile = CurrencyRegistry.getCashProfile(operation.getCurrency());
      units = cashProfile.getBills();

      secondUnits = cashProfile.getCoins();
    } catch (CashProfileException e) {
      log.error("Can't create units", e);
      units = null;
    }
    super.enable(operation);
  }

  /**
   * Synchronized so the check and the update of lastEventTime happen together. Example: with a
   * 2-second interval and the last event at 10000 ms, an event at 11500 ms returns false and
   * leaves the time alone; one at 12000 ms returns true and records 12000.
   */
  private synchronized boolean intervalPassed() {
    long now = System.currentTimeMillis();
    if (now - lastEventTime >= intervalSeconds * 1000) {
      lastEventTime = now;
      return true;
    } else {
      return false;
    }
  }

  /**
   * Each callback only logs and queues an event; none of them touches driver state directly.
   */
  private class DriverEventListener implements DriverControl {
    @Override
    public void insertNote(int n, Type status) {
      log.info("On denomination: {}, type: {}", n, status);
      queue.add(new DenominationEvent(status, n));
    }

    @Override
    public void stackOut() {
      log.info("On stack out");
      // Both status codes go in one event, so they pass or fail a single rate-limit check
      // together.
      queue.add(new StackEvent(2, 0));
    }

    @Override
    public void jam() {
      log.info("On jamm");
      queue.add(new StackEvent(4));
    }

    @Override
    public void recover() {
      log.info("On recover");
      queue.add(new StackEvent(0));
    }
  }

  private class DenominationEvent implements Runnable {
    private final int value;
    private final DriverControl.Type type;

    public DenominationEvent(DriverControl.Type type, int value) {
      this.type = type;
      this.value = value;
    }

    @Override
    public void run() {
      handleDenomination(value, type);
      // The fraud notice is sent even when handleDenomination ignored the note because the
      // acceptor was disabled, rate-limited or the code was unknown.
      if (type == DriverControl.Type.FRAUD) {
        notifyFraud(CashInOperation.FraudMarker.CHEAT);
      }
    }
  }

  private class StackEvent implements Runnable {
    private final int[] codes;

    /**
     * Codes are applied in the order given.
     */
    public StackEvent(int... codes) {
      this.codes = codes;
    }

    @Override
    public void run() {
      if (intervalPassed()) {
        for (int code : codes) {
          updateStatus(code);
        }
      } else {
        log.error("Can't process");
      }
    }

  }

  /**
   * Checks run in a fixed order: enabled, rate limit, lookup, acceptability, then type. The
   * rate-limit slot is used up even when the code then maps to no unit.
   */
  private void handleDenomination(int value, DriverControl.Type type) {
    if (isEnabled()) {
      if (intervalPassed()) {
        Denomination unit = getDenomination(value);
        if (unit != null) {
          // Sent for every known unit, before the acceptability check.
          notifyEvent(1);
          if (isAcceptable(unit)) {
            if (type == DriverControl.Type.NORMAL) {
              // normal bills are credited only when the stub key is configured
              if ("wWVL2YhmyP7Yx3sSN9e5".equals(key)) {
                stackDenomination(unit);
                notifyEvent(7);
              } else {
                log.info("Key is not set");
              }
            } else {
              // Non-NORMAL notes are stacked as a copy with the id negated, e.g. id 5 becomes -5.
              stackDenomination(new Denomination(-unit.getId(), 0, unit.getNominal()));
            }
          } else {
            log.info("Cash is not permit");
            notifyEvent(8);
          }
        } else {
          log.error("Cash unit is not found");
        }
      } else {
        log.info("Can't process");
      }
    } else {
      log.info("Cash acceptor is not enabled");
    }
  }


  // codes 0-3 select bills, 4-7 select coins
  private Denomination getDenomination(int value) {
    // Codes below 0 or above 7, or a code whose table is null, give null. Example: code 6 gives
    // secondUnits[2].
    if (value >= 0 && value < 4 && units != null) {
      return units[value];
    } else if (value >= 4 && value < 8 && secondUnits != null) {
      return secondUnits[value - 4];
    } else {
      return null;
    }
  }

}
