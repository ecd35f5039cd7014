/*
 * Adapts the Codec interface to plain ASCII text: encoding turns a String into US-ASCII bytes, and
 * decoding turns bytes back into text through ByteUtil, then trims it.
 */
package ru.torteza.hardware.kkm.utils;

import java.nio.charset.StandardCharsets;

import ru.torteza.hdw.converter.Codec;
import ru.torteza.hdw.converter.ConverterException;
import ru.torteza.io.ByteUtil;

public class AsciiConverter implements Codec {

    public String decodeString(byte[] data) {
        // Trimming drops leading and trailing whitespace, so padding in a fixed-width field is not
        // kept.
        return  ByteUtil.AsciiUtil.toAscii(data).trim();
    }

    public byte[] encode(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    @Override
    public byte[] encode(Object s) throws ConverterException {
        // Casts first, so any argument that is not a String fails with ClassCastException.
        return encode((String)s);
    }

    @Override
    public Object decode(byte[] data) throws ConverterException {
        return decodeString(data);
    }
}
