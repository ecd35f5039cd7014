package ru.torteza.pos.inpas2;

/**
 * Two-byte frame checksum: CRC-16 with polynomial 0x1021 and initial value 0xFFFF, stored low
 * byte first after the bytes it covers.
 */
public final class Crc {

    private Crc() {
    }

    /**
     * Checksum of the whole array.
     */
    public static byte[] compute(byte[] data) {
        int crc = crc16(data, data.length);
        return new byte[] {(byte) crc, (byte) (crc >> 8)};
    }

    /**
     * True if the last two bytes hold the checksum of the bytes before them.
     */
    public static boolean verify(byte[] frame) {
        if (frame == null || frame.length < 2) {
            return false;
        }
        int crc = crc16(frame, frame.length - 2);
        return frame[frame.length - 2] == (byte) crc && frame[frame.length - 1] == (byte) (crc >> 8);
    }

    private static int crc16(byte[] data, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
