/*
 * Decoders that turn raw reply payloads into pairs, hex strings, status records and dates. Date
 * parts are read as BCD by fromBcd, which formats the value as hex and parses those digits as
 * decimal, so 0x25 gives 25. The date helpers then add 2000 to the two-digit year and shift the
 * 1-based month to Calendar's 0-based month.
 */
package ru.torteza.hdw.proto.atol;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import ru.torteza.hdw.converter.ConverterException;
import ru.torteza.hdw.converter.Decoder;
import ru.torteza.io.ByteUtil.HexUtil;

final class ConverterUtils {

    public static class PairConverter implements Decoder {

        /**
         * The key comes from bytes 3-5 and the value from bytes 0-2, both read with
         * HexUtil.parseDecimalInt.
         */
        public PairValue parsePair(byte[] value) {
            int key = HexUtil.parseDecimalInt(value, 3, 3);
            int val = HexUtil.parseDecimalInt(value, 0, 3);
            return new PairValue(key, val);
        }

        @Override
        public Object decode(byte[] in) throws ConverterException {
            return parsePair(in);
        }

    }

    public static class HexConverter implements Decoder {

        /**
         * Two lowercase hex digits per byte, so {0x0A, (byte) 0xFF} gives "0aff".
         */
        public String toHex(byte[] value) {
            StringBuilder sb = new StringBuilder();
            for (byte b : value) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        }

        @Override
        public Object decode(byte[] in) throws ConverterException {
            return toHex(in);
        }

    }

    public static class RecordConverter implements Decoder {

        /**
         * Builds the record from a decimal read of bytes 0-4, a date-time from bytes 5-9 stored as
         * day, month, year, hour and minute with seconds set to 0, and a decimal long read of
         * bytes 10-14.
         */
        public StatusRecord parseRecord(byte[] value) {

            StatusRecord sr = new StatusRecord(
                    HexUtil.parseDecimalInt(value, 0, 5),
                    toDateTime(value[7], value[6], value[5], value[8], value[9], 0),
                    HexUtil.parseDecimalLong(value, 10, 5));
            return sr;
        }

        @Override
        public Object decode(byte[] in) throws ConverterException {
            return parseRecord(in);
        }

    }

    /**
     * Reads year, month and day from the configured indexes, each one a BCD byte.
     */
    public static class DateConverter implements Decoder {
        private final int yearIndex;
        private final int monthIndex;
        private final int dayIndex;

        public DateConverter(int yearIndex, int monthIndex, int dayIndex) {
            this.yearIndex = yearIndex;
            this.monthIndex = monthIndex;
            this.dayIndex = dayIndex;
        }

        public Date toDate(byte[] value) {
            return ConverterUtils.toDate(value[yearIndex], value[monthIndex], value[dayIndex]);
        }

        @Override
        public Object decode(byte[] in) throws ConverterException {
            return toDate(in);
        }
    }

    /**
     * @param year Last two numbers year value
     */
    private static Date toDate(int year, int month, int date) {
        return toDateTime(year, month, date, 0, 0, 0);
    }

    /**
     * All values are BCD-encoded; year holds its last two digits, month starts with 1.
     */
    private static Date toDateTime(int year, int month, int date, int hour, int min, int sec) {
        Calendar calendar = new GregorianCalendar();
        calendar.set(fromBcd(year) + 2000, fromBcd(month) - 1, fromBcd(date), fromBcd(hour), fromBcd(min), fromBcd(sec));
        return calendar.getTime();
    }

    // reads a BCD value through its hex digits
    private final static int fromBcd(int subject) {
        return Integer.parseInt(String.format("%x", subject));
    }
}
