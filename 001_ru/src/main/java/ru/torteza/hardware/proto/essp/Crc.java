package ru.torteza.hardware.proto.essp;

/**
 * CRC-16 of SSP packets: polynomial 0x8005, seed 0xFFFF, kept in the last two bytes of a packet,
 * low byte first.
 */
final class Crc {

    private Crc() {
    }

    /**
     * CRC of the bytes from offset up to the last two, which hold the CRC itself.
     */
    static int compute(byte[] data, int offset) {
        int crc = 0xFFFF;
        for (int i = offset; i < data.length - 2; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x8005 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return crc;
    }

    static boolean verify(byte[] data, int offset) {
        int crc = compute(data, offset);
        return (data[data.length - 2] & 0xFF) == (crc & 0xFF) && (data[data.length - 1] & 0xFF) == crc >> 8;
    }
}
