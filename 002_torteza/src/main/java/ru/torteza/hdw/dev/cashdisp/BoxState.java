/*
 * Immutable value that pairs a box's state code with its flags. It is compared and hashed on both
 * fields, so two identical reports are equal.
 */
package ru.torteza.hdw.dev.cashdisp;

public class BoxState {

  public static final int STATE_OK = 0; // ok
  public static final int STATE_OUT = 1; // box out
  public static final int STATE_EMPTY = 1 << 1; // box empty
  /**
   * STATE_JAMM is 3, which equals STATE_OUT | STATE_EMPTY, so states must be compared with == and
   * not tested as bits.
   */
  public static final int STATE_JAMM = 3; // box jamm
  public static final int FLAG_OK = 0; // ok
  public static final int FLAG_NEAR_EMPTY = 1; // near empty
  private final int state;
  private final int flags;

  public BoxState(int state) {
    // The state-only constructor sets flags to FLAG_OK (0).
    this(state, FLAG_OK);
  }

  public BoxState(int state, int flags) {
    this.state = state;
    this.flags = flags;
  }

  public int getState() {
    return state;
  }

  public int getFlags() {
    return flags;
  }

  @Override
  public String toString() {
    return "BoxState{" + "state=" + state + ", flags=" + flags + '}';
  }

  @Override
  public int hashCode() {
    int hash = 5;
    // For state 1 and flags 0: 97*5+1 = 486, then 97*486+0 = 47142.
    hash = 97 * hash + this.state;
    hash = 97 * hash + this.flags;
    return hash;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    // Matches on exact class, so an instance of a subclass is never equal to a BoxState.
    if (getClass() != obj.getClass()) {
      return false;
    }
    final BoxState other = (BoxState) obj;
    if (this.state != other.state) {
      return false;
    }
    if (this.flags != other.flags) {
      return false;
    }
    return true;
  }
}
