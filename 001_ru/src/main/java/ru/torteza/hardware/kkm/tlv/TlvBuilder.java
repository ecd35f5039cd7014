/*
 * Encodes tag-length-value records and joins them in insertion order into one byte array, or wraps
 * them all as one nested record. Each add method turns its value into bytes and passes them to
 * addBytes. addBytes encodes the header at once, so an added record is final.
 */
package ru.torteza.hardware.kkm.tlv;

import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;

import ru.torteza.io.ByteUtil;

public class TlvBuilder {
	private final List<byte[]> parts = new LinkedList<>();

	
	public TlvBuilder addByte(int tag, int value) {
		if (value < 0 || value > 255) {
			throw new IllegalArgumentException("Value must be in range 0..255");
		}
		return addBytes(tag, new byte[]{ByteUtil.toByte(value)});
	}


	/**
	 * Uses only as many bytes as the value needs: 300 gives 2C 01, 0 gives one 00 byte, and any
	 * negative value gives all 8 bytes.
	 */
	public TlvBuilder addLong(int tag, long value) {
		LinkedList<Byte> s = longToBytes(value);
		byte[] arr = ByteUtil.toPrimitiveArray(s);
		return addBytes(tag, arr);
	}

	/**
	 * A zero or negative value writes no record at all.
	 */
	public TlvBuilder addPositiveLong(int tag, long value) {
		return value>0? this.addLong(tag, value): this;
	}

	/**
	 * The value is the point byte followed by the trimmed integer, so 1250 with point 2 gives 02
	 * E2 04.
	 */
	public TlvBuilder addDecimal(int tag, int value, int point) {
		if (point < 0 || point > 6) {
			throw new IllegalArgumentException("Point position must be in range 0..6");
		}
		LinkedList<Byte> s = longToBytes(value);
		s.addFirst(ByteUtil.toByte(point));
		byte[] arr = ByteUtil.toPrimitiveArray(s);
		return addBytes(tag, arr);
	}

	/**
	 * Null or empty input still writes the tag, with zero length. The cap counts chars and is
	 * applied before encoding.
	 */
	public TlvBuilder addString(int tag, String value, int maxl) {
		if (value == null || value.isEmpty()) {
			addBytes(tag, new byte[]{});
		} else {
			if (value.length() <= maxl) {
				addBytes(tag, value.getBytes(Charset.forName("866")));
			} else {
				addBytes(tag, value.substring(0,maxl).getBytes(Charset.forName("866")));
			}
		}
		return this;
	}

	/**
	 * Right-pads to maxlen, so "AB" with maxlen 5 and a space gives "AB   ". A longer value gets
	 * no padding, and addString then truncates it.
	 */
	public TlvBuilder addPaddedString(int tag, String value, int maxlen, char symbol){
		StringBuilder sb = new StringBuilder();
		int times;
		if(value==null || value.isEmpty()){
			times = maxlen;
		} else {
			times = maxlen - value.length();
			sb.append(value);
		}
		for (int i = 0; i < times; i++) {
			sb.append(symbol);
		}
		return this.addString(tag, sb.toString(), maxlen);
	}

	public TlvBuilder addBytes(int tag, byte[] value) {
		parts.add(encodeTlv(tag, value));
		return this;
	}

	public byte[] toByteArray() {
		int len = 0;
		for (byte[] a : parts) {
			len += a.length;
		}
		byte[] res = new byte[len];
		int pos = 0;
		for (byte[] a : parts) {
			System.arraycopy(a, 0, res, pos, a.length);
			pos += a.length;
		}
		return res;
	}

	/**
	 * Nests everything added so far as the value of one outer record.
	 */
	public byte[] toTlv(int tagId) {
		return encodeTlv(tagId, this.toByteArray());
	}

	/**
	 * Header layout: 2-byte tag and 2-byte value length, both little-endian, then the value. For
	 * example, tag 1000 with 3 value bytes gives E8 03 03 00 followed by those 3 bytes.
	 */
	private static byte[] encodeTlv(int tagId, byte[] arr) {
		// Only tags 1 to 2000 pass.
		if (tagId <= 0 || tagId > 2000) {
			throw new IllegalArgumentException("Tag must be in range 0...2000");
		}

		byte[] result = new byte[4 + arr.length];
		ByteUtil.LittleEndianUtil.writeBigEndian(tagId, 2, result, 0);
		ByteUtil.LittleEndianUtil.writeBigEndian(arr.length, 2, result, 2);
		ByteUtil.copyInto(arr, result, 4);
		return result;
	}

	// least significant byte first, stops once the remaining bytes are zero
	private static LinkedList<Byte> longToBytes(long value) {
		LinkedList<Byte> s = new LinkedList<>();
		for (int i = 0; i < 8; i += 1) {
			s.add((byte) (value & 0xFFL));
			value = value >> 8;
			if (value == 0) {
				break;
			}
		}
		return s;
	}

}
