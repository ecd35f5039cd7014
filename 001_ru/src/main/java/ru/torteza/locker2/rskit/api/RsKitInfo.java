package ru.torteza.locker2.rskit.api;

/**
 * Board identity read by GET_SERIAL: category, type and serial text.
 */
public class RsKitInfo {
	private final byte category;
	private final byte type;
	private final String serial;

	public RsKitInfo(byte category, byte type, String serial) {
		this.category = category;
		this.type = type;
		this.serial = serial;
	}

	@Override
	public String toString() {
		return "RsKitInfo{" +
				"category=" + category +
				", type=" + type +
				", serial='" + serial + '\'' +
				'}';
	}
}
