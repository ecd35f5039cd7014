package ru.torteza.hardware.proto.essp;

import java.io.IOException;

/**
 * Reads the data of a reply; data[0] is the generic response byte.
 */
interface PacketParser {

    Object parse(byte[] data) throws IOException;
}
