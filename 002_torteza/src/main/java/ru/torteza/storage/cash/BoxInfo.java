/*
 * Describes a box's type code, optional capacity, a bit mask of features, a minimum filling and a
 * dispensing accuracy. Feature constants are single bits, or combinations of bits, tested with
 * isFeatureSupport. InternalStorage and BaseBox read these flags to decide whether refill, empty
 * and multi-denomination contents are allowed.
 */
package ru.torteza.storage.cash;

/**
 * Descriptor characteristics of box
 */
public class BoxInfo {

	/**
	 * Type codes 0 to 5 are plain values, not bits; toString renders them through StoreMsg.
	 */
	public final static int TYPE_ACC_MAIN = 0;

	public final static int TYPE_ACC_RECYCLER = 1;

	public final static int TYPE_ACC_JAMM = 2;

	public final static int TYPE_DISP_MAIN = 3;

	public final static int TYPE_DISP_REJECT = 4;

	public final static int TYPE_DISP_JAMM = 5;

	/**
	 * Feature values from here on are bit flags combined with OR into the features mask.
	 */
	public final static int FEATURE_BASE = 0;

	public final static int FEATURE_CAN_EMPTY = 1;

	public final static int FEATURE_CAN_REFILL = 2;

	public final static int FEATURE_SUPPORT_MULTI_DENOMINATION = 4;

	public final static int FEATURE_SUPPORT_MULTI_CURRENCY = 8;

	public final static int FEATURE_CAN_EDIT_CAPACITY = 16;

	public final static int FEATURE_CAN_REFILL_NOT_EMPTY = 32;

	public final static int FEATURE_USE_COINS = 64;

	public final static int FEATURE_USE_BILLS = 0;

	/**
	 * 1 | 4 | 8 = 13, so a box with this mask can be emptied and may hold several denominations
	 * and currencies.
	 */
	public final static int FEATURE_REJECT_BOX = FEATURE_CAN_EMPTY | FEATURE_SUPPORT_MULTI_DENOMINATION
			| FEATURE_SUPPORT_MULTI_CURRENCY;

	private final int type;

	/**
	 * Boxed, so null is a possible value.
	 */
	private final Integer capacity;

	private final int features;

	private final double minimumFilling;

	private final int dispensingAccuracy;

	/**
	 * Defaults minimumFilling to 0.0 and dispensingAccuracy to 0.
	 */
	public BoxInfo(int type, Integer capacity, int features) {
		this(type, capacity, features, 0.0, 0);
	}

	/**
	 * No argument is validated.
	 */
	public BoxInfo(int type, Integer capacity, int features, double minimumFilling, int dispensingAccuracy) {
		this.type = type;
		this.capacity = capacity;
		this.features = features;
		this.minimumFilling = minimumFilling;
		this.dispensingAccuracy = dispensingAccuracy;
	}

	public int getType() {
		return type;
	}

	public Integer getCapacity() {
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

	public boolean isFeatureSupport(int f) {
		// True when any bit of f is set in the mask; with features = 1,
		// isFeatureSupport(FEATURE_REJECT_BOX) is true even though bits 4 and 8 are absent.
		return (f & features) != 0;
	}

	@Override
	public String toString() {
		return "BoxInfo{" + "type=" + StoreMsg.boxTypeAsStr(type) + ", capacity=" + capacity + ", features=" + StoreMsg.boxFeaturesAsStr(features)
				+ ", minimumFilling=" + minimumFilling + ", dispensingAccuracy=" + dispensingAccuracy + '}';
	}

}
