/*
 * Encodes each character as one byte through a table lookup, writing '?' when the table has no
 * entry. encodeLoop never returns an unmappable result, so the encoder's replacement action is not
 * used.
 */
package ru.torteza.hdw.charset;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.util.Map;

class SimpleEncoder extends CharsetEncoder {
	private static final byte UNK = '?';
	private final Map<Character, Byte> map;

	public SimpleEncoder(Charset cs, Map<Character, Byte> map, float averageBytesPerChar, float maxBytesPerChar) {
		super(cs, averageBytesPerChar, maxBytesPerChar);
		this.map = map;
	}

	@Override
	protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
		while (in.hasRemaining()) {
			// Space is checked before a char is read, so on overflow the pending char stays in the
			// input for the next call.
			if (out.remaining() < 1)
				return CoderResult.OVERFLOW;
			char ch = in.get();
			Byte res = map.get(ch);
			out.put(res != null ? res : UNK);
		}
		return CoderResult.UNDERFLOW;
	}
}
