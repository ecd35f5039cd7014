/*
 * Identifies a box by device class, device number and box number, with range checks on
 * construction. Ordering, equality and hashing all use these three shorts, so instances work as
 * map keys and sort by class, then device, then box.
 */
package ru.torteza.storage.cash;

import java.io.Serializable;

public class BoxId implements Comparable<BoxId>, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Named box numbers 0 to 8 for callers.
	 */
	public final static short BOX_0 = 0;
	public final static short BOX_1 = 1;
	public final static short BOX_2 = 2;
	public final static short BOX_3 = 3;
	public final static short BOX_4 = 4;
	public final static short BOX_5 = 5;
	public final static short BOX_6 = 6;
	public final static short BOX_7 = 7;
	public final static short BOX_8 = 8;
	private final short deviceClass;
	private final short deviceNumber;
	private final short boxNumber;

	/**
	 * Uses device number 0.
	 */
	public BoxId(short deviceClass, short boxNumber) {
		this(deviceClass, (short) 0, boxNumber);
	}

	/**
	 * Class must be in 0..200 and device in 0..5; the box number goes through
	 * StoreUtils.checkBoxId; any failure throws before fields are set.
	 */
	public BoxId(short deviceClass, short deviceNumber, short boxNumber) {
		if (deviceClass < 0 || deviceClass > 200) {
			throw new IllegalArgumentException("Device class must be in range[0..200]");
		}
		if (deviceNumber < 0 || deviceNumber > 5) {
			throw new IllegalArgumentException("Device number must be in range[0..5]");
		}
		StoreUtils.checkBoxId(boxNumber);

		this.deviceClass = deviceClass;
		this.deviceNumber = deviceNumber;
		this.boxNumber = boxNumber;
	}

	public short getDeviceClass() {
		return deviceClass;
	}

	public short getDeviceNumber() {
		return deviceNumber;
	}

	public short getBoxNumber() {
		return boxNumber;
	}

	@Override
	public String toString() {
		return "BoxId{" + "deviceClass=" + deviceClass + ", deviceNumber=" + deviceNumber + ", boxNumber=" + boxNumber
				+ '}';
	}

	@Override
	public int hashCode() {
		// For (1, 0, 2): 3 → 31*3+1 = 94 → 31*94+0 = 2914 → 31*2914+2 = 90336.
		int hash = 3;
		hash = 31 * hash + this.deviceClass;
		hash = 31 * hash + this.deviceNumber;
		hash = 31 * hash + this.boxNumber;
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Uses getClass, so an instance of a subclass never equals a BoxId.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final BoxId other = (BoxId) obj;
		if (this.deviceClass != other.deviceClass) {
			return false;
		}
		if (this.deviceNumber != other.deviceNumber) {
			return false;
		}
		if (this.boxNumber != other.boxNumber) {
			return false;
		}
		return true;
	}

	@Override
	public int compareTo(BoxId oth) {
		// Lexicographic ordering: (1,5,0) sorts before (2,0,0) because class decides first, and
		// device number is compared only when the classes match.
		if (deviceClass == oth.getDeviceClass()) {
			if (deviceNumber == oth.getDeviceNumber()) {
				if (boxNumber == oth.getBoxNumber()) {
					return 0;
				} else {
					return Short.compare(boxNumber, oth.getBoxNumber());
				}
			} else {
				return Short.compare(deviceNumber, oth.getDeviceNumber());
			}
		} else {
			return Short.compare(deviceClass, oth.getDeviceClass());
		}
	}

}
