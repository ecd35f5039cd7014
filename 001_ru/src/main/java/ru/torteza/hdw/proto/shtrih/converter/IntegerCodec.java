/*
 * Codec for an integer held in a fixed number of bytes, from one to four, chosen at construction.
 * Decoding reads the bytes little-endian.
 */
package ru.torteza.hdw.proto.shtrih.converter;

import ru.torteza.hdw.converter.Codec;
import ru.torteza.hdw.converter.ConverterException;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.ByteUtil.LittleEndianUtil;

public class IntegerCodec implements Codec {
	private int width;

	public IntegerCodec() {
		// The default width is one byte.
		this(1);
	}
	
	public IntegerCodec(int width) {
		if (width < 1 || width > 4)
			throw new IllegalArgumentException("Width must be in range 1..4");
		this.width = width;
	}

	public byte[] encode(Integer value) {
        // A null Integer throws NullPointerException when intValue is called.
        return LittleEndianUtil.toBigEndianBytes(value.intValue(), width);
    }

    public Integer parseInteger(byte[] data) throws ConverterException {
        // Decoding needs exactly width bytes. For example, a width-2 codec rejects a 1-byte or
        // 3-byte array with ConverterException.
        if (data == null || data.length != width)
        	throw new ConverterException("Data size must equals " + width + ", but value=" + ByteUtil.toHex(data));
        return LittleEndianUtil.readLittleEndianInt(data, 0, width);
    }

	@Override
	public byte[] encode(Object value) throws ConverterException {
		return encode((Integer) value);
	}

	@Override
	public Object decode(byte[] data) throws ConverterException {
		return parseInteger(data);
	}
}
