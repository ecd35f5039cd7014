/*
 * Immutable description of one cash box: its type code, its capacity, a bitmask of feature flags
 * and two further settings, checked when built and shown in readable form through TypeFeatureNames
 * in toString. The TYPE_ constants name the six accepted type codes 0..5. The FEATURE_ constants
 * are bits that callers OR together into the features value and test with isFeatureSupport.
 */
package ru.ralriro.model.hardware;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BoxInfo implements Serializable {
  private static final long serialVersionUID = 1L;

  public static final int TYPE_ACC_MAIN = 0;
  public static final int TYPE_ACC_RECYCLER = 1;
  public static final int TYPE_ACC_JAMM = 2;
  public static final int TYPE_DISP_MAIN = 3;
  public static final int TYPE_DISP_REJECT = 4;
  public static final int TYPE_DISP_JAMM = 5;

  /**
   * Each flag from 1 to 128 is a distinct power of two, so flags combine without clashing:
   * FEATURE_CAN_EMPTY | FEATURE_CAN_REFILL is 3.
   */
  public static final int FEATURE_BASE = 0;
  public static final int FEATURE_CAN_EMPTY = 1;
  public static final int FEATURE_CAN_REFILL = 2;
  public static final int FEATURE_SUPPORT_MULTI_DENOMINATION = 4;
  public static final int FEATURE_SUPPORT_MULTI_CURRENCY = 8;
  public static final int FEATURE_CAN_EDIT_CAPACITY = 16;
  public static final int FEATURE_CAN_REFILL_NOT_EMPTY = 32;
  public static final int FEATURE_USE_COINS = 64;
  public static final int FEATURE_CASH_LOADING = 128;

  // todo : Это фича по умолчанию, но такая конструкция не понятна
    public static final int FEATURE_USE_BILLS = 0;

  /**
   * Evaluates to 1 | 4 | 8 | 0 = 13; the zero-valued bills flag adds no bit.
   */
  public static final int FEATURE_REJECT_BOX = FEATURE_CAN_EMPTY
          | FEATURE_SUPPORT_MULTI_DENOMINATION
          | FEATURE_SUPPORT_MULTI_CURRENCY
          | FEATURE_USE_BILLS;

  @SerializedName("type")
  private final int type;
  @SerializedName("capacity")
  private final int capacity;
  @SerializedName("features")
  private final int features;
  @SerializedName("minimumFilling")
  private final double minimumFilling;
  @SerializedName("dispensingAccuracy")
  private final int dispensingAccuracy;

  /**
   * Leaves minimumFilling and dispensingAccuracy at 0.
   */
  public BoxInfo(int type, int capacity, int features) {
    this(type, capacity, features, 0, 0);
  }

  public BoxInfo(int type, int capacity, int features, double minimumFilling, int dispensingAccuracy) {
    if (type < 0 || type > 5) {
      throw new IllegalArgumentException("Type must be in range 0..5");
    }
    // Features, minimumFilling and dispensingAccuracy are stored without any range check.
    if (capacity <= 0 || capacity > 5000) {
      throw new IllegalArgumentException("Capacity must be in range 1..5000");
    }
    this.type = type;
    this.capacity = capacity;
    this.features = features;
    this.minimumFilling = minimumFilling;
    this.dispensingAccuracy = dispensingAccuracy;
  }

  public int getType() {
    return type;
  }

  public int getCapacity() {
    return capacity;
  }

  public int getFeatures() {
    return features;
  }

  public double getMinimumFilling() {
    return minimumFilling;
  }

  public int getDispensingAccuracy() {
    return dispensingAccuracy;
  }

  /**
   * True when any bit of the argument is set in features. A combined mask such as 13 passes if
   * only one of its bits is present, and an argument of 0 always yields false.
   */
  public boolean isFeatureSupport(int feature) {
    return (feature & features) != 0;
  }

  @Override
  public String toString() {
    return "BoxInfo{"
            + "type=" + TypeFeatureNames.typeName(type)
            + ", capacity=" + capacity
            + ", features=" + TypeFeatureNames.describeFeatures(features)
            + ", minimumFilling=" + minimumFilling
            + ", dispensingAccuracy=" + dispensingAccuracy
            + '}';
  }
}
