/*
 * Static helpers that decode fields of validator status blocks. Multi-byte values are
 * little-endian, and currency codes are three bytes turned into a String with the platform default
 * charset. Each list reader takes the offset of an event code byte, reads the entry count from the
 * next byte and the entries from the byte after that.
 */
package ru.torteza.hardware.proto.essp;

import java.util.LinkedList;
import java.util.List;

import ru.ralriro.currency.Sum;
import ru.torteza.io.ByteUtil;

public class EsspPacketReader {


    public static int readCode(final byte[] data) {
        return ByteUtil.toUnsignedIntLegacy(data[0]) - 0xF0;
    }

    @Deprecated
    public static int readUnsigned(final byte[] data, final int offset, final int size){
        // Builds the value from the last byte down. For example, bytes 10 27 00 00 hex give
        // 0x2710, which is 10000.
        int value = 0;
        for(int i=0;i<size;i++){
            value = (value) << 8 | ((int)(data[offset + size - i - 1]) & 0xFF);
        }
        return value;
    }

    public static List<Sum> readSums(final byte[] data, final int offset, final int proto) {
        final List<Sum> sums = new LinkedList<>();

        // Above protocol 5, each entry is 4 value bytes plus 3 currency bytes, 7 in all; otherwise
        // it is 4 value bytes with an empty currency.
        if (proto > 5) {
            for(int i = 0; i < data[1 + offset]; i++) {
                sums.add(new Sum(readUnsigned(data, 7 * i + 2 + offset, 4), new String(data, 7 * i + 6 + offset, 3)));
            }
        } else {
            for(int i = 0; i < data[1 + offset]; i++) {
                sums.add(new Sum(readUnsigned(data, 4 * i + 2 + offset, 4), ""));
            }
        }

        return sums;
    }

    /**
     * The code byte is followed by a 4-byte value and a 3-byte currency, 8 bytes in all.
     */
    public static Banknote readCoinCredit(final byte[] data, final int offset) {
        return new Banknote(readUnsigned(data, 1 + offset, 4), new String(data, 5 + offset, 3));
    }

    public static List<DetailedSum> readDetailedSums(final byte[] data, final int offset) {
        final List<DetailedSum> detailedSums = new LinkedList<>();

        for(int i = 0; i < data[1 + offset]; i++) {
            detailedSums.add(new DetailedSum(
                    readUnsigned(data, 11 * i + 2 + offset, 4),
                    readUnsigned(data, 11 * i + 6 + offset, 4),
                    new String(data, 11 * i + 10 + offset, 3)
            ));
        }

        return detailedSums;
    }


}
