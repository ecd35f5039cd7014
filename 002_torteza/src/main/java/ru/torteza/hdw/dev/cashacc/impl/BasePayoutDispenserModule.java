/*
 * Adapts a PayoutModule to the CashDispenser device interface, so code that drives dispensers can
 * pay out through it. The constructor registers a fixed device id and version with BaseDevice.
 * payout checks the operation, logs the requested counts and passes it on to the PayoutModule. As
 * a DeviceStateListener it copies state changes from another device into its own status. Box state
 * listeners are accepted and ignored, and no store or box state is reported.
 */
package ru.torteza.hdw.dev.cashacc.impl;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.hdw.base.BaseDevice;
import ru.torteza.hdw.dev.cashacc.PayoutModule;
import ru.torteza.hdw.dev.cashdisp.BoxState;
import ru.torteza.hdw.dev.cashdisp.BoxStateListener;
import ru.torteza.hdw.dev.cashdisp.CashDispenser;
import ru.torteza.hdw.dev.cashdisp.CashDispenserDescriptor;
import ru.torteza.hdw.dev.cashdisp.EmptyChannel;
import ru.torteza.hdw.dev.cashdisp.PayoutBySetOperation;
import ru.torteza.hdw.dev.cashdisp.PayoutException;
import ru.torteza.hdw.listener.DeviceStateListener;
import ru.torteza.storage.cash.Store;

public class BasePayoutDispenserModule extends BaseDevice implements CashDispenser, DeviceStateListener {

  private static final String BASE_VERSION = "c2.0.0";
  private final PayoutModule payoutModule;
  private final Logger log;

  public BasePayoutDispenserModule(PayoutModule payoutModule, Logger log) {
    // super() must be the first statement, so the base device is built before the null check below
    // can reject the module.
    super(new DeviceId((short) 16, "ext-payout", (short) 0), BASE_VERSION, log);

    if (payoutModule == null) {
      throw new NullPointerException("PayoutModule is null");
    }

    this.payoutModule = payoutModule;
    this.log = log;
  }

  @Override
  public void addBoxStateListener(BoxStateListener listener) {
  }

  @Override
  public void removeBoxStateListener(BoxStateListener listener) {
  }

  @Override
  public CashDispenserDescriptor getDescriptor() {
    // Fixed limits in constructor order: no features, box capacity 80, no reject box, one box, and
    // at most 80 items per box and in total.
    return new CashDispenserDescriptor(0, 80, 0, 1, 80, 80);
  }

  @Override
  public Store getStore() {
    return null;
  }

  @Override
  public void payout(PayoutBySetOperation payout) throws PayoutException {
    if (payout == null) {
      throw new NullPointerException("PayoutBySetOperation is null");
    }
    log.info("========================================================");
    log.info("Begin payout by set, requested counts: " + payout.getCounts());
    // A PayoutException from the module reaches the caller unchanged; this class adds nothing
    // after the call.
    payoutModule.payout(payout);
  }

  @Override
  public void onStateChanged(DeviceState state) {
    // Zero and negative codes pass through unchanged. Any positive code becomes
    // STATE_COMMON_ERROR, so a device reporting 3 shows as a common error and the specific code is
    // lost.
    if (state.getState() <= 0) {
      updateStatus(state.getState());
    }
    else {
      updateStatus(DeviceState.STATE_COMMON_ERROR);
    }
  }

  @Override
  public Map<Integer, BoxState> getBoxState() {
    return null;
  }

  @Override
  public List<EmptyChannel> getEmptyChannels() {
    // Returns an empty list rather than null, so callers can iterate it without a check.
    return Collections.emptyList();
  }
}
