/*
 * Decodes the data part of terminal replies into this package's value objects, and maps an
 * authorization reply to a CardPaymentResult. Fixed fields are read as ASCII text at fixed
 * offsets. The authorization reply's variable fields each end with an ESC byte and are read in
 * turn, each start depending on the length of the field before it. The class holds no state.
 */
package ru.torteza.pos.ucs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.ralriro.currency.Sum;
import ru.ralriro.model.hardware.CardPaymentResult;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.ByteUtil.AsciiUtil;
import ru.torteza.pos.StringLimits;

final class UcsParser {
    /**
     * No data means no state. Otherwise exactly two bytes are required, and only the second byte
     * selects the state.
     */
    static UCS.State parseState(byte[] data) {
        if(data != null && data.length != 0) {
            if(data.length != 2) {
                throw new IllegalArgumentException("Data length must be 0 or 2");
            } else {
                return UCS.State.valueOf(data[1]);
            }
        } else {
            return null;
        }
    }

    static AuthRespData parseAuthResponse(byte[] data) throws ParseException {
        if(data == null) {
            throw new IllegalArgumentException("Data is null");
        } else {
            // variable length fields follow the fixed part, each ended by ESC
            int confirmCodeStart = 59;
            // The fixed part is operation code (1 byte), sum (12 from offset 1), currency (3 from
            // 13), date (14 from 16), merchant (15 from 30), reference number (12 from 45) and
            // response code (2 from 57), so the confirm code starts at 59. The limit shrinks when
            // fewer than 7 bytes remain.
            int maxLen = Math.min(data.length - confirmCodeStart, 7);
            String confirmCode = readField(data, confirmCodeStart, maxLen);
            // Each next start skips the field text and its ESC. For example, confirm code "123456"
            // with ESC at 65 puts the card details at 59 + 6 + 1 = 66; an empty (null) field
            // advances by 1.
            int cardDetailsStart = confirmCodeStart + (confirmCode == null?0:confirmCode.length()) + 1;
            maxLen = Math.min(data.length - cardDetailsStart, 25);
            String cardDetails = readField(data, cardDetailsStart, maxLen);
            int cardTypeStart = cardDetailsStart + (cardDetails == null?0:cardDetails.length()) + 1;
            maxLen = Math.min(data.length - cardTypeStart, 16);
            String cardType = readField(data, cardTypeStart, maxLen);
            int messageStart = cardTypeStart + (cardType == null?0:cardType.length()) + 1;
            maxLen = Math.min(data.length - messageStart, 60);
            String message = readField(data, messageStart, maxLen);
            int addDataStart = messageStart + (message == null?0:message.length()) + 1;
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            // The merchant id passes through Long.valueOf and back to text, so "000000000012345"
            // becomes "12345". addData is null when the message's terminator is the last byte, and
            // otherwise takes the rest of the data.
            return new AuthRespData(UCS.TransactionType.valueOf(data[0]), Long.parseLong(AsciiUtil.toAsciiRange(data, 1, 12)), Integer.parseInt(AsciiUtil.toAsciiRange(data, 13, 3)), format.parse(AsciiUtil.toAsciiRange(data, 16, 14)), Long.valueOf(AsciiUtil.toAsciiRange(data, 30, 15)).toString(), AsciiUtil.toAsciiRange(data, 45, 12), AsciiUtil.toAsciiRange(data, 57, 2), confirmCode, cardDetails, cardType, message, addDataStart == data.length?null:AsciiUtil.toAsciiRange(data, addDataStart, data.length - addDataStart));
        }
    }

    /**
     * Reads a field of at most maxSize bytes that ends at the first ESC byte.
     * Returns null for an empty field.
     */
    static String readField(byte[] data, int start, int maxSize) {
        if(data == null) {
            return null;
        } else if(start >= data.length) {
            throw new IllegalArgumentException("The array length is smaller than the start index");
        } else if(maxSize <= 0) {
            throw new IllegalArgumentException("Max len must be greater than 0");
        } else if(start + maxSize > data.length) {
            throw new IllegalArgumentException("The array length is smaller than the start index and max");
        } else {
            // len stays -1 when no ESC occurs within maxSize bytes, and then all maxSize bytes are
            // taken. For example, "AB" followed by ESC with maxSize 7 gives "AB", and a leading
            // ESC gives null.
            int len = -1;

            for(int i = start; i < start + maxSize; ++i) {
                if(data[i] == 27) {
                    len = i - start;
                    break;
                }
            }

            if(len == 0) {
                return null;
            } else {
                return new String(data, start, len == -1?maxSize:len, UCS.CHARSET);
            }
        }
    }

    static PrintLine parsePrintLine(byte[] data) {
        if(data == null) {
            throw new IllegalArgumentException("Data is null");
        } else {
            // A first byte of 49, the ASCII digit '1', marks the last line; the remaining bytes
            // are the line text.
            return new PrintLine(data[0] == 49, new String(data, 1, data.length - 1, UCS.CHARSET));
        }
    }

    static FinalizeDayResp parseFinalizeDay(byte[] data) {
        // The data is a run of 18-byte records: a type byte, a 5-digit count and a 12-digit sum.
        // The loop reads records until the index reaches the end, so 36 bytes give two totals.
        ArrayList list = new ArrayList();

        int i = 0;
        while(i < data.length) {
            UCS.TransactionType type = UCS.TransactionType.valueOf(data[i++]);
            int countTransactions = Integer.parseInt(AsciiUtil.toAsciiRange(data, i, 5));
            i += 5;
            long sum = Long.parseLong(AsciiUtil.toAsciiRange(data, i, 12));
            i += 12;
            list.add(new TransactionTotal(type, countTransactions, sum));
        }

        return new FinalizeDayResp(list);
    }

    static ErrorResp parseError(byte[] data) {
        // The first two bytes select the error code, and the rest is the message text in
        // UCS.CHARSET.
        return new ErrorResp(UCS.ErrorCode.valueOf(ByteUtil.copyRange(data, 0, 2)), new String(data, 2, data.length - 2, UCS.CHARSET));
    }

    /**
     * Every text field passes through a StringLimits truncation and the transaction id is clamped
     * to int range; checkNumber supplies both the raw receipt text and the number parsed from it.
     */
    static CardPaymentResult buildCardPaymentResult(Sum sum, AuthRespData authResponse, String checkNumber, long transactionId, String onlinePinPadData) {
        Date authRespDate = authResponse.getDate();
        if(authRespDate == null) {
            authRespDate = new Date();
        }

        int checkNumberInt = parseCheckNumber(checkNumber);
        return new CardPaymentResult(sum, StringLimits.truncateText(onlinePinPadData), StringLimits.truncateLongText(authResponse.getCardDetails()), StringLimits.truncateShortText(authResponse.getCardType()), 0, StringLimits.truncateMediumText(authResponse.getResponseCode()), StringLimits.truncateLabel(authResponse.getMerchantId()), StringLimits.truncateMemo(authResponse.getRrn()), authRespDate, checkNumberInt, checkNumber, StringLimits.clampToIntRange(transactionId));
    }

    /**
     * Extracts the receipt number printed after the word "ЧЕК", or 0 if there is none.
     */
    static int parseCheckNumber(String receipt) {
        if(receipt != null && !receipt.isEmpty()) {
            int checkNumber = 0;
            // Dot does not match line breaks, so the first line holding the pattern is used, and
            // the greedy leading .* picks its last occurrence there. For example, "ЧЕК: 0042"
            // gives 42, and digits too large for an int give 0.
            Matcher matcher = Pattern.compile(".*(ЧЕК)[ :]+(\\d+).*").matcher(receipt);
            if(matcher.find()) {
                try {
                    checkNumber = Integer.parseInt(matcher.group(2));
                } catch (NumberFormatException ex) {
                    checkNumber = 0;
                }
            }

            return checkNumber;
        } else {
            return 0;
        }
    }
}
