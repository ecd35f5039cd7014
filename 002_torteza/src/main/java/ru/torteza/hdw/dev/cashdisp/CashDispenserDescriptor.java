/*
 * Immutable description of a dispenser's limits: box and reject-box capacity, box count, how many
 * items one box and the whole device can give in a single dispense, and a feature bitmask.
 */
package ru.torteza.hdw.dev.cashdisp;

public class CashDispenserDescriptor {

  public static final int FEATURE_PAYOUT_NOTIFY = 1;
  private final int features;
  private final int boxCapacity;
  private final int rejectBoxCapacity;
  private final int boxCount;
  private final int boxDispenseCount;
  private final int totalDispenseCount;

  public CashDispenserDescriptor(int features, int boxCapacity, int rejectBoxCapacity, int boxCount, int boxDispenseCount, int totalDispenseCount) {
    this.features = features;
    this.boxCapacity = boxCapacity;
    this.rejectBoxCapacity = rejectBoxCapacity;
    this.boxCount = boxCount;
    this.boxDispenseCount = boxDispenseCount;
    this.totalDispenseCount = totalDispenseCount;
  }

  /**
   * No features; the total is what all boxes give at once.
   */
  public CashDispenserDescriptor(int boxCapacity, int rejectBoxCapacity, int boxCount, int boxDispenseCount) {
    // For example, 3 boxes with boxDispenseCount 40 give totalDispenseCount 120.
    this(0, boxCapacity, rejectBoxCapacity, boxCount, boxDispenseCount, boxCount * boxDispenseCount);
  }

  public final boolean isFeatureSupport(int feature) {
    // True when any bit of feature is set in features. With features 1, FEATURE_PAYOUT_NOTIFY
    // gives 1 & 1 = 1, which is greater than 0, so the result is true.
    return (getFeatures() & feature) > 0;
  }

  public int getFeatures() {
    return features;
  }

  public int getBoxCapacity() {
    return boxCapacity;
  }

  public int getRejectBoxCapacity() {
    return rejectBoxCapacity;
  }

  public int getBoxCount() {
    return boxCount;
  }

  public int getBoxDispenseCount() {
    return boxDispenseCount;
  }

  public int getTotalDispenseCount() {
    return totalDispenseCount;
  }
}
