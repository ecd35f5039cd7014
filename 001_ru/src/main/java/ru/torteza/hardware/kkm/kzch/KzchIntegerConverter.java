/*
 * Codec for an integer stored in a single command byte, accepting only 0 to 255. The generic
 * Object encode and decode methods cast to and from Integer and delegate to the typed methods.
 */
package ru.torteza.hardware.kkm.kzch;

import ru.torteza.hdw.converter.Codec;
import ru.torteza.hdw.converter.ConverterException;
import ru.torteza.io.ByteUtil;

/**
 * Target data field length on command is 1
 */
public class KzchIntegerConverter implements Codec {
    public byte[] encode(Integer value) throws ConverterException {
        // 255 is accepted, while 256 or -1 throws ConverterException.
        if (value < 0 || value > 255)
            throw new ConverterException("Wrong integer data1: " + value + ". Must be in range [0..255]");

        return ByteUtil.toBytes(new int[]{value});
    }

    public Integer decodeInteger(byte[] data) throws ConverterException {
        // Empty, longer or null input is rejected before any byte is read.
        if (data == null || data.length != 1)
            throw new ConverterException("Data size must equals 1, but value=" + ByteUtil.toHex(data));

        int value = ByteUtil.toUnsignedInt(data[0]);
        if (value < 0 || value > 255)
            throw new ConverterException("Wrong integer data2: " + ByteUtil.toHex(data)
                    + ". Must be in range [0..255]");

        return value;
    }

    @Override
    public byte[] encode(Object original) throws ConverterException {
        // An argument that is not an Integer throws ClassCastException here.
        return encode((Integer)original);
    }

    @Override
    public Object decode(byte[] data) throws ConverterException {
        return decodeInteger(data);
    }
}
