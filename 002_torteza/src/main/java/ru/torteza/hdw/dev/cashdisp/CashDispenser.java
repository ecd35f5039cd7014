package ru.torteza.hdw.dev.cashdisp;

import java.util.List;
import java.util.Map;

import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.hdw.base.Device;
import ru.torteza.storage.cash.Store;

public interface CashDispenser extends Device {

  void addBoxStateListener(BoxStateListener listener);

  void removeBoxStateListener(BoxStateListener listener);

  CashDispenserDescriptor getDescriptor();

  /**
   * @return the last reported device info, or null before the first report.
   */
  DeviceInfo getLastInfo();

  /**
   * @return Get store if present.
   */
  Store getStore();

  void payout(PayoutBySetOperation operation) throws PayoutException;

  List<EmptyChannel> getEmptyChannels();

  /**
   * Keyed by box id. An implementation may return null, as BasePayoutDispenserModule does.
   */
  Map<Integer, BoxState> getBoxState();
}
