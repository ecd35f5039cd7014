/*
 * Device state for device kind 16, with three bill-dispenser error codes and a set of box flags.
 */
package ru.torteza.hdw.dev.cashdisp;

import ru.torteza.hdw.handling.DeviceState;

public class BdsState extends DeviceState {

  public static final int STATE_JAMM = 1;
  public static final int STATE_REJECT_BOX_ERROR = 2;
  public static final int STATE_INCORRECT_CASSETTE_POSITION = 3;
  /**
   * Flags are separate bits (1, 2, 4), so they can be combined. For example, near end plus box out
   * gives 5. The state constants above are plain codes.
   */
  public static final int FLAG_BOX_NEAR_END = 1;
  public static final int FLAG_BOX_IN_ERROR = 1 << 1;
  public static final int FLAG_BOX_OUT = 1 << 2;

  public BdsState(int state) {
    super((short) 16, state);
  }

  public BdsState(int state, int flags) {
    super((short) 16, state, flags);
  }
}
