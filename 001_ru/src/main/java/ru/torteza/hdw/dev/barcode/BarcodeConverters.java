/*
 * Picks a barcode post-processor by type name and holds the two built-in kinds. The named types
 * are tested first, so a null type falls through to the blank check and yields null, which
 * BarcodeReader treats as "no conversion". Any other non-blank name throws CreatingException. Both
 * converters return input they do not recognise unchanged, so a scan is never dropped here.
 */
package ru.torteza.hdw.dev.barcode;

import ru.torteza.hdw.CreatingException;
import ru.torteza.io.ByteUtil;

public class BarcodeConverters {

    public static BarcodeConverter createConverter(String type) throws CreatingException {

        if ("hex2intle".equals(type)) {
            return new HexIntConverter(true);
        }

        if ("hex2intbe".equals(type)) {
            return new HexIntConverter(false);
        }

        if ("rosbank".equals(type)) {
            return new RosbankConverter();
        }

        if (type == null || type.isBlank()) {
            return null;
        }

        throw new CreatingException("Wrong converter type: " + type);
    }

    public static final class HexIntConverter implements BarcodeConverter {

        private final boolean littleEndian;

        public HexIntConverter(boolean littleEndian) {
            this.littleEndian = littleEndian;
        }

        /**
         * The string must be 1 to 8 hex digits once spaces are removed; otherwise it is returned
         * exactly as given, spaces included. Matching input is decoded by ByteUtil and read as an
         * int in the byte order chosen at construction.
         */
        @Override
        public String convert(String source) {
            if (source == null || source.isBlank()) {
                return source;
            }

            if (!source.replaceAll(" +", "").trim().matches("[\\da-fA-F]{1,8}")) {
                return source;
            }

            byte[] data = ByteUtil.fromHex(source);

            int value = ByteUtil.readInt(data, 0, data.length,
                    littleEndian ? ByteUtil.ByteOrder.LittleEndian : ByteUtil.ByteOrder.BigEndian);

            return Integer.toString(value);
        }
    }

    public static final class RosbankConverter implements BarcodeConverter {

        @Override
        public String convert(String source) {
            if (source == null || source.isBlank()) {
                return source;
            }

            // From here on, source is the space-stripped text, so even unmatched input comes back
            // without spaces.
            source = source.replaceAll(" +", "").trim();

            // Six hex digits give three bytes; ByteUtil extracts a two-byte big-endian number from
            // them, and that number is returned in decimal.
            if (source.matches("[\\da-fA-F]{6}")) {
                byte[] hex = ByteUtil.copyFrom(ByteUtil.fromHex(source), 1);
                int number = ByteUtil.BigEndianUtil.readBigEndianInt(hex, 0, 2);
                return Integer.toString(number);
            }

            // Ten decimal digits followed by two hex digits keep only the digits, e.g.
            // "1234567890AB" becomes "1234567890".
            if (source.matches("[\\d]{10}[\\da-fA-F]{2}")) {
                return source.substring(0, 10);
            }

            return source;
        }
    }
}
