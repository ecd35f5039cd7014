/*
 * Converts a Boolean to and from a single byte: 0x01 for true and 0x00 for false.
 */
package ru.torteza.hdw.proto.shtrih.converter;

import ru.torteza.hdw.converter.Codec;
import ru.torteza.hdw.converter.ConverterException;
import ru.torteza.io.ByteUtil;

public class BooleanCodec implements Codec {
	public byte[] encode(Boolean value) {
        // A null value encodes as 0x00, because Boolean.TRUE.equals(null) is false.
        return new byte[] {Boolean.TRUE.equals(value) ? (byte) 0x01 : (byte) 0x00};
    }

    public Boolean parseBoolean(byte[] data) throws ConverterException {
        // Decoding is strict. Null, any length other than one, or any byte other than 0 or 1
        // raises ConverterException.
        if (data == null || data.length != 1)
        	throw new ConverterException("Data size must equals 1, but value=" + ByteUtil.toHex(data));
        if (data[0] == 0)
            return false;
        if (data[0] == 1)
            return true;
        throw new ConverterException("Wrong boolean data: " + ByteUtil.toHex(data));
    }

	@Override
	public byte[] encode(Object value) throws ConverterException {
		// An argument that is not a Boolean fails the cast with ClassCastException.
		return encode((Boolean) value);
	}

	@Override
	public Object decode(byte[] data) throws ConverterException {
		return parseBoolean(data);
	}
}
