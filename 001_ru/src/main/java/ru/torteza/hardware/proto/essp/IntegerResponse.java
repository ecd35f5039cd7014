/*
 * Parses a reply whose value is the single byte at index 1 and returns it as an Integer; index 0
 * is skipped.
 */
package ru.torteza.hardware.proto.essp;

import java.io.IOException;

import ru.torteza.io.ByteUtil;

class IntegerResponse implements PacketParser {

    public Integer parseInteger(final byte[] data) {
        return ByteUtil.toUnsignedIntLegacy(data[1]);
    }

	@Override
	public Object parse(byte[] data) throws IOException {
		return parseInteger(data);
	}
}
