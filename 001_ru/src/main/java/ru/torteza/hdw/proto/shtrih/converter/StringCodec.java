/*
 * Codec for text in a named charset. Encoding first fits the string to a fixed width with
 * TextFormat.fit. Decoding reads up to the first zero byte and trims whitespace.
 */
package ru.torteza.hdw.proto.shtrih.converter;

import java.io.UnsupportedEncodingException;

import ru.torteza.hardware.kkm.utils.TextFormat;
import ru.torteza.hdw.converter.Codec;
import ru.torteza.hdw.converter.ConverterException;

public class StringCodec implements Codec {
	private final String charset;
	private final int width;

	public StringCodec(String charset, int width) {
		// The charset name is not checked here. An unknown name surfaces only as
		// ConverterException on the first encode or decode.
		this.charset = charset;
		this.width = width;
	}

	public byte[] encode(String value) throws ConverterException {
		 try {
			return TextFormat.fit(value, width).getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			throw new ConverterException(e);
		}
    }

    public String decodeString(byte[] data) throws ConverterException {
        try {
	        for (int i = 0; i < data.length; i++) {
	            // Stops at the first zero byte. For example, the bytes 'A', 'B', ' ', 0, 'X'
	            // decode to "AB": the space is trimmed and 'X' is ignored.
	            if (data[i] == 0) {
	                return new String(data, 0, i, charset).trim();
	            }
	        }
	        return new String(data, charset).trim();
		} catch (UnsupportedEncodingException e) {
			throw new ConverterException(e);
		}
    }

	@Override
	public byte[] encode(Object value) throws ConverterException {
		return encode((String) value);
	}

	@Override
	public Object decode(byte[] data) throws ConverterException {
		return decodeString(data);
	}
}
