/*
 * Parses a reply as text: every byte after the first, decoded with the platform default charset.
 */
package ru.torteza.hardware.proto.essp;

import java.io.IOException;

class StringResponse implements PacketParser {

    public String parseString(final byte[] data) {
        return new String(data, 1, data.length - 1);
    }

	@Override
	public Object parse(byte[] data) throws IOException {
		return parseString(data);
	}
}
