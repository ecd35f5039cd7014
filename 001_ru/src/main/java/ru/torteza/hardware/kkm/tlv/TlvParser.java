/*
 * Splits a flat byte array into tag-length-value records with a 4-byte little-endian header and
 * keeps each value by tag, in sorted order.
 */
package ru.torteza.hardware.kkm.tlv;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import ru.torteza.io.ByteUtil;

public final class TlvParser {
	private final Map<Integer, byte[]> values;

	public TlvParser(byte[] data) throws WrongTlvException {
		if (data == null || data.length < 4) {
			throw new IllegalArgumentException("Wrong tlv data");
		}
		values = new TreeMap<>();
		int pos = 0;
		// A later record with the same tag replaces the earlier one. A single trailing byte is
		// left unread.
		while (pos < data.length - 1) {
			final int id = ByteUtil.LittleEndianUtil.readLittleEndianInt(data, pos, 2);
			final int len = ByteUtil.LittleEndianUtil.readLittleEndianInt(data, pos + 2, 2);
			pos += len + 4;
			if (pos > data.length) {
				throw new WrongTlvException("Data is too long: " + ByteUtil.toHexFrom(data, 128) + "(" + data.length + "), pos=" + (pos - (len + 4)) + ", len=" + len);
			}
			final byte[] dst = ByteUtil.copyRange(data, pos - len, len);
			values.put(id, dst);
		}
	}

	/**
	 * Returns null for a tag that is not present.
	 */
	public byte[] getValue(int tagId) {
		return this.values.get(tagId);
	}

	public Set<Integer> getTags() {
		return new TreeSet<>(this.values.keySet());
	}

}
