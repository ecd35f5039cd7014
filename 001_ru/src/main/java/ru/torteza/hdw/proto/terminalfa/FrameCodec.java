/*
 * Builds and checks byte frames laid out as a fixed two-byte header, a two-byte big-endian length,
 * a command byte, the data, and finally a two-byte CRC with its low byte first.
 */
package ru.torteza.hdw.proto.terminalfa;

import static ru.torteza.io.ByteUtil.toByte;

class FrameCodec {

    static final byte[] header = {toByte(0xb6), (byte) 0x29};

    static byte[] buildFrame(int cmd, byte[] data) {
        // The length counts the command byte plus the data, so null data gives 1. For example, 3
        // data bytes give length 4 and a 10-byte frame.
        int dataLength = data == null ? 1 : data.length + 1;
        byte[] frame = new byte[6 + dataLength];
        frame[0] = header[0];
        frame[1] = header[1];
        frame[2] = toByte(dataLength >> 8);
        frame[3] = toByte(dataLength);

        frame[4] = toByte(cmd);
        if(data != null){
            System.arraycopy(data, 0, frame, 5, data.length);
        }
        // The CRC is computed after the body is filled. The two CRC slots are still zero at this
        // point, but crc16 skips them.
        int crc = crc16(frame);

        frame[frame.length - 2] = toByte(crc);
        frame[frame.length - 1] = toByte(crc >> 8);

        return frame;
    }

    static int crc16(byte[] data) {
        final int crc_poly = 0x1021;
        int crc = 0xffff;
        if(data == null || data.length < 4)
            throw new IllegalArgumentException("Data too short");
        // Covers every byte after the header and before the two CRC slots, one bit at a time from
        // the most significant, with polynomial 0x1021 and start value 0xffff.
        for (int i = 2; i < data.length - 2; i++) {
            for (int bit = 0; bit < 8; bit++) {
                boolean b = ((data[i] >> (7 - bit)) & 1) == 1;
                boolean c15 = ((crc >> 15) & 1) == 1;
                crc = crc << 1;
                if (c15 ^ b) {
                    crc ^= crc_poly;
                }
            }
            // Masking after each byte keeps the register to 16 bits despite the left shifts.
            crc &= 0xffff;
        }
        return crc;
    }

    static boolean verifyCrc(byte[] data) {
        int crc = crc16(data);
        // Recomputes the CRC over the same range and compares the low byte at length-2 and the
        // high byte at length-1.
        return (data[data.length - 2] == toByte(crc) && 
                data[data.length - 1] == toByte(crc >> 8));
    }
}
