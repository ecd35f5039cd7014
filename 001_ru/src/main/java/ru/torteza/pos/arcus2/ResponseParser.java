/*
 * Decodes pin pad payloads into request objects and maps collected results into a
 * CardPaymentResult. splitFields cuts separator-delimited payloads into an exact number of fields,
 * with the last field keeping any further separators; numeric fields are then read as decimal text
 * in the protocol charset. SET_TAGS payloads are a run of tag, length and value entries, read with
 * readTag and readTagLength. toPaymentResult reads the result's tags, decodes the BCD date, masks
 * the PAN and pulls the check number from the receipt. Malformed input mostly surfaces as
 * unchecked exceptions; an unresolvable host raises UnknownHostException.
 */
package ru.torteza.pos.arcus2;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.ralriro.currency.Sum;
import ru.ralriro.model.hardware.CardPaymentResult;
import ru.torteza.io.ByteUtil;
import ru.torteza.pos.StringLimits;

final class ResponseParser {
    private static final Logger log = LoggerFactory.getLogger(ResponseParser.class);

    private ResponseParser() {
    }

    public static IoctlRequest parseIoctl(byte[] bytes) {
        byte sep = ByteUtil.toByte(':');
        List<byte[]> tokens = splitFields(bytes, sep, 3);
        // Three fields: a device id, then two numbers each multiplied by ten, so "2:30:50" gives
        // 2, 300 and 500.
        return new IoctlRequest(parseInt(tokens.get(0)), parseLong(tokens.get(1)) * 10L, parseLong(tokens.get(2)) * 10L);
    }

    public static ConnectRequest parseConnect(byte[] bytes) throws UnknownHostException {
        byte sep = ByteUtil.toByte(':');
        List<byte[]> tokens = splitFields(bytes, sep, 3);
        // The middle field is text passed to InetAddress.getByName, which accepts a literal
        // address or a name to resolve. The last field is the port.
        return new ConnectRequest(
                parseInt(tokens.get(0)),
                InetAddress.getByName(new String(tokens.get(1), Arcus2.CHARSET)),
                parseInt(tokens.get(2)));
    }

    public static WriteResp parseWrite(byte[] bytes) {
        byte sep = ByteUtil.toByte(':');
        List<byte[]> tokens = splitFields(bytes, sep, 2);
        // With a limit of two, everything after the first colon stays in the data, so "4:a:b"
        // gives device 4 and the bytes "a:b".
        return new WriteResp(parseInt(tokens.get(0)), tokens.get(1));
    }

    public static ReadRequest parseRead(byte[] bytes) {
        byte sep = ByteUtil.toByte(':');
        List<byte[]> tokens = splitFields(bytes, sep, 2);
        // For example, "5:1024" gives device 5 and length 1024.
        return new ReadRequest(parseInt(tokens.get(0)), parseInt(tokens.get(1)));
    }

    public static Map<Tag, byte[]> parseTags(byte[] bytes) {
        requireData(bytes);
        // EnumMap keeps the keys in enum order. A tag that appears twice keeps its later value.
        Map<Tag, byte[]> tags = new EnumMap<>(Tag.class);
        int i = 0;
        for (i = 0; i < bytes.length; ){
            byte[] key = readTag(bytes, i);
            Tag name = null;
            try {
               // An unknown key makes valueOf throw. The entry is skipped, but its length and
               // value are still consumed, so the parser stays aligned. For example, 9F 02 03 11
               // 22 33 reads tag 9F02, length 3 and value 11 22 33, leaving i at 6.
               name = Tag.valueOf(key);
            } catch (IllegalArgumentException e) {
                log.debug("Ignore unknown tag: {}", ByteUtil.toHex(key));
            }
            i += key.length;
            int length = readTagLength(bytes, i);
            // The width of the length field is given by its first byte: 81 announces two bytes
            // (81 C8 for 200), 82 three bytes (82 xx xx), otherwise it is one byte.
            if (bytes[i] == ByteUtil.toByte(0x81)) {
                i += 2;
            } else if (bytes[i] == ByteUtil.toByte(0x82)) {
                i += 3;
            } else {
                i += 1;
            }
            if (name != null) {
                tags.put(name, ByteUtil.copyRange(bytes, i, length));
            }
            i += length;
        }
        return tags;
    }

    static DataEntryRequest parseDataEntry(byte[] bytes) {
        byte sep = ByteUtil.toByte(0x1B);
        // The two text fields are separated by the byte 0x1B rather than a colon.
        List<byte[]> tokens = splitFields(bytes, sep, 2);
        return new DataEntryRequest(
                new String(tokens.get(0), Arcus2.CHARSET),
                new String(tokens.get(1), Arcus2.CHARSET));
    }

    /**
     * Splits at the first count-1 separators only. "1:2:3:4" with count 3 gives "1", "2" and
     * "3:4", while "1:2" with count 3 throws. Empty data gives one empty field.
     */
    static List<byte[]> splitFields(byte[] data, byte separator, int count) {
        requireData(data);
        if (count <= 0) {
            throw new IllegalArgumentException("Expected params count must be greater than 0");
        }
        List<byte[]> arrays = new ArrayList<>();
        List<Byte> token = new ArrayList<>();
        for (byte b : data) {
            if (b == separator && arrays.size() < count - 1) {
                arrays.add(ByteUtil.collectionToBytes(token));
                token = new ArrayList<>();
            } else {
                token.add(b);
            }

        }
        arrays.add(ByteUtil.collectionToBytes(token));
        if (arrays.size() != count) {
            throw new IllegalArgumentException("Wrong data size " + arrays.size() + "!=" + count);
        }
        return arrays;
    }

    /**
     * Decimal text with an optional sign; surrounding spaces make it throw NumberFormatException.
     */
    static int parseInt(byte[] bytes) {
        return Integer.parseInt(new String(bytes, Arcus2.CHARSET));
    }

    static long parseLong(byte[] bytes) {
        return Long.parseLong(new String(bytes, Arcus2.CHARSET));
    }

    /**
     * A tag is one byte unless its low five bits are all set. In that case it continues while each
     * added byte has its high bit set: 9F 02 gives two bytes, and 5F 81 01 gives three. A tag that
     * runs off the end of the data throws an index error.
     */
    static byte[] readTag(byte[] data, int pos) {
        requireData(data);
        if (pos >= data.length) {
            throw new IllegalArgumentException("Start must be less than data length");
        }
        int len = 1;
        // multi-byte tag: low five bits set, following bytes continue while the high bit is set
        if ((data[pos] & 0x1F) == 0x1F) {
            len += 1;
            while ((data[pos + len - 1] & 0x80) == 0x80) {
                len += 1;
            }
        }
        return ByteUtil.copyRange(data, pos, len);
    }

    /**
     * Returns the value length only; the caller skips the length field itself. For example, 81 C8
     * gives 200 and 82 01 00 gives 256.
     */
    static int readTagLength(byte[] data, int pos) {
        requireData(data);
        if (pos >= data.length) {
            throw new IllegalArgumentException("Start must be less than data length");
        }
        byte b = data[pos];
        // 0x81 / 0x82 announce one or two following length bytes
        if (b == ByteUtil.toByte(0x81) || b == ByteUtil.toByte(0x82)) {
            int len = 1;
            if (b == ByteUtil.toByte(0x82)) {
                len = 2;
            }
            return ByteUtil.BigEndianUtil.readBigEndianInt(data, pos + 1, len);
        }
        // Any other first byte is the length itself, read unsigned, so 7F gives 127.
        return ByteUtil.toUnsignedInt(b);
    }

    static void requireData(byte[] bytes) {
        if (bytes == null) {
            throw new IllegalArgumentException("Data is null");
        }
    }

    static CardPaymentResult toPaymentResult(Sum amount, Arcus2Result data) {
        Map<Tag, byte[]> tags = data.getTags();
        // Falls back to the current time when the DATE tag is absent. Missing text tags stay null
        // when passed to the truncation helpers.
        Date date = parseDate(tags.get(Tag.DATE));
        if (date == null) {
            date = new Date();
        }

        return new CardPaymentResult(
                amount,
                StringLimits.truncateText(toText(tags.get(Tag.TERMINAL_ID))),
                StringLimits.truncateLongText(maskPan(tags.get(Tag.PAN))),
                StringLimits.truncateShortText(toText(tags.get(Tag.CARD_NAME))),
                0,
                StringLimits.truncateMediumText(toText(tags.get(Tag.AUTH_CODE))),
                "",
                StringLimits.truncateMemo(toText(tags.get(Tag.RRN))),
                date,
                parseCheckNumber(data.getReceipt()),
                data.getReceipt(),
                StringLimits.clampToIntRange(data.getDuration()));
    }

    static String toText(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return new String(bytes, Arcus2.CHARSET);
    }

    /**
     * Turns the PAN bytes into hex digits without spaces and replaces every non-digit with '*', so
     * bytes 12 34 FF give "1234**".
     */
    static String maskPan(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        String pan = ByteUtil.toHex(bytes).replace(" ", "");
        pan = pan.replaceAll("\\D", "*");
        return new String(pan.getBytes(), Arcus2.CHARSET);
    }

    /**
     * Needs at least seven BCD bytes: two for the year, then one each for month, day, hour, minute
     * and second.
     */
    static Date parseDate(byte[] tag) {
        if (tag == null) {
            return null;
        }
        int year = ResponseParser.bcdBytesToInt(ByteUtil.copyRange(tag, 0, 2));
        int month = ResponseParser.bcdByteToInt(tag[2]);
        int day = ResponseParser.bcdByteToInt(tag[3]);
        int hour = ResponseParser.bcdByteToInt(tag[4]);
        int minute = ResponseParser.bcdByteToInt(tag[5]);
        int second = ResponseParser.bcdByteToInt(tag[6]);
        // the calendar counts months from zero
        return new GregorianCalendar(year, month - 1, day, hour, minute, second).getTime();
    }

    static int bcdByteToInt(byte bytes) {
        int hex = bytes & 0xFF;
        // The high nibble gives tens and the low nibble units, so 0x45 gives 45.
        return (hex >> 4) * 10 + (hex & 0x0F);
    }

    /**
     * Packs two decimal digits per byte, so {0x12, 0x34} gives 1234. An empty array throws an
     * index error.
     */
    static int bcdBytesToInt(byte[] bytes) {
        int result = bcdByteToInt(bytes[0]);
        for (int i = 1; i < bytes.length; i++) {
            result = result * 100 + bcdByteToInt(bytes[i]);
        }
        return result;
    }

    /**
     * Ignores its argument and returns a new, empty, mutable map on each call.
     */
    static Map<String, String> emptyParams(String data) {
        return new HashMap<>();
    }

    /**
     * Finds the first line that starts with spaces, then the word Чек, spaces and digits, and
     * returns those digits; "  Чек 123 x" gives 123. A null or empty receipt, no match, or a
     * number too large for int gives 0.
     */
    static int parseCheckNumber(String receipt) {
        if (receipt == null || receipt.isEmpty()) {
            return 0;
        }
        final Pattern pattern = Pattern.compile("(?m)^ +(Чек) +(\\d+).*");
        Matcher matcher = pattern.matcher(receipt);
        if (matcher.find()) {
            try {
                return Integer.parseInt(matcher.group(2));
            } catch (NumberFormatException e) {
                // ignore
            }
        }
        return 0;
    }
}
