package com.alneria.input.evdev;

import java.util.Arrays;

/**
 * Absolute axis read once through the EVIOCGABS ioctl: value, minimum, maximum, fuzz, flat and
 * resolution.
 */
class AbsAxisImpl implements AbsAxis {
	private final int code;
	private final int[] absInfo = new int[6];

	AbsAxisImpl(EventDevice device, int code) {
		this.code = code;
		device.ioctlEVIOCGABS(device.devicePath, absInfo, code);
	}

	@Override
	public String toString() {
		return "AbsAxis{code=" + code + ", info=" + Arrays.toString(absInfo) + '}';
	}
}
