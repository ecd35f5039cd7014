/*
 * Turns text files into values: report text, a file holding one integer, and a key=value result
 * file. readFileText feeds both readSection and readExitCode. parsePaymentResult loads the
 * key=value file, checks and limits each field, and takes the operation number from the report
 * text through parseOperationNumber. Regular expressions also scan report text for day totals and
 * device details. Missing required keys and unparsable numbers or dates become
 * UposParserException, while the text-only helpers return null or empty values instead.
 */
package ru.torteza.pos.upos;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.ralriro.currency.Sum;
import ru.ralriro.model.hardware.CardPaymentResult;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.pos.StringLimits;

final class UposParser {

    /**
     * Returns null when the file is absent and "" when it exists but can't be read. Otherwise the
     * text is cut at the first run of 20 or more '=' characters, so "A\n=====...=====\nB\n" yields
     * "A\n". Text with no such run is returned whole.
     */
    public static String readSection(File file, Charset charset) {
        String doc = null;
        if (file.exists()) {
            doc = readFileOrEmpty(file, charset);
            String[] splitBlocks = doc.split("={20,}");
            if (splitBlocks.length > 1) {
                doc = splitBlocks[0];
            }
        }
        return doc;
    }

    /**
     * Reads the whole file in the platform default charset and trims it, so "4134\n" gives 4134. A
     * missing file, a read error or non-integer text all become UposParserException.
     */
    public static int readExitCode(File f) throws UposParserException {
        try {
            return Integer.parseInt(readFileText(f, Charset.defaultCharset()).trim());
        } catch (IOException | NumberFormatException e) {
            throw new UposParserException(e);
        }
    }

    /**
     * A required key missing from the file passes out as UposParserException unwrapped; only I/O
     * errors, including a missing file, are wrapped here. The report text is used for its
     * operation number and is otherwise stored as given.
     */
    public static CardPaymentResult parsePaymentResult(Sum sum, File file, String doc, long time) throws UposParserException {
        try (InputStream is = new FileInputStream(file)) {
            Properties prop = new Properties();
            // Properties.load reads the stream as ISO-8859-1 and treats backslashes as escapes, so
            // each byte of another encoding becomes one char.
            prop.load(is);
            // Файл результата операции содержит пары key=value
            String terminal = StringLimits.truncateText(getRequiredProperty(prop, "TermNum"));
            String cardPAN = StringLimits.truncateLongText(getRequiredProperty(prop, "ClientCard"));
            String authCode = StringLimits.truncateMediumText(getRequiredProperty(prop, "AuthCode"));
            // CardName is cut to 20 characters before the shared limit is applied; for example, a
            // 26-character name keeps its first 20.
            String cardName = StringLimits.truncateShortText(truncate(getRequiredProperty(prop, "CardName"), 20));
            int cardType = StringLimits.parseIntLimited(getIntProperty(prop, "CardType"));
            String merchant = StringLimits.truncateLabel(getRequiredProperty(prop, "MerchNum"));
            String rrn = StringLimits.truncateMemo(getRequiredProperty(prop, "RRN"));
            Date forDate = getDateProperty(prop, "TrxDate");
            if (forDate == null) {
                forDate = new Date();
            }
            // A null or empty report gives operation number 0.
            int operationNumber = parseOperationNumber(doc);
            long executionTime = StringLimits.clampToIntRange(time);
            return new CardPaymentResult(sum, terminal, cardPAN, cardName, cardType, authCode, merchant, rrn, forDate, operationNumber, doc, executionTime);
        } catch (IOException e) {
            throw new UposParserException(e);
        }
    }

    /**
     * Values are trimmed, so "TermNum= 123 " gives "123". An empty value stays as the empty string
     * and is not an error.
     */
    private static String getRequiredProperty(Properties properties, String key) throws UposParserException {
        String prop = properties.getProperty(key);
        if (prop == null) {
            throw new UposParserException("Property with key='" + key + "' is not found");
        }
        return prop.trim();
    }

    private static int getIntProperty(Properties properties, String key) throws UposParserException {
        String v = getRequiredProperty(properties, key);
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new UposParserException(e);
        }
    }

    private static Date getDateProperty(Properties properties, String key) throws UposParserException {
        String v = getRequiredProperty(properties, key);
        return parseDate(v);
    }

    /**
     * Tries the day-first pattern, with the time written straight after the year, and then the
     * 14-digit year-first pattern; only the second failure is reported. A new SimpleDateFormat per
     * call means no formatter state is shared between threads, which that class can't handle. Both
     * formatters are lenient by default and parse only a leading match of the text.
     */
    static Date parseDate(String v) throws UposParserException {
        try {
            return new SimpleDateFormat("dd.MM.yyyyHH:mm:ss").parse(v);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat("yyyyMMddHHmmss").parse(v);
            } catch (ParseException e1) {
                throw new UposParserException(e1);
            }
        }
    }

    /**
     * Each line is re-terminated with '\n', so CRLF input comes out with LF endings and a last
     * line without a newline gains one. An empty file gives "".
     */
    public static String readFileText(File file, Charset charset) throws IOException {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset))) {
            StringBuilder sb = new StringBuilder();
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                sb.append(line).append('\n');
            }
            return sb.toString();
        }
    }

    /**
     * Any I/O failure, including a missing file, turns into "" rather than an exception.
     */
    public static String readFileOrEmpty(File file, Charset charset) {
        try {
            return readFileText(file, charset);
        } catch (IOException e) {
            return "";
        }
    }


    /**
     * Returns null for null input and an empty map when the pattern doesn't match. DOTALL lets the
     * gaps span lines. The count after "Всего операций:" and the two-decimal amount after "на
     * сумму:" are taken only if "Скидка:" appears somewhere later. For example, count 12 and
     * amount 1500.00 give total=12 and total_amount=1500.00.
     */
    static Map<String, String> parseTotals(String doc) {
        if (doc == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        final Matcher totalParser = Pattern.compile("Всего операций: *(\\d+).*?на сумму: *(\\d+\\.\\d{2}).*Скидка:", Pattern.DOTALL).matcher(doc);
        if (totalParser.find()) {
            map.put("total", totalParser.group(1));
            map.put("total_amount", totalParser.group(2));
        }
        return map;
    }

    /**
     * Returns null for null input, and also when no line starts with "Бесконтактный" followed by Y
     * or N, even if other fields are present. Otherwise the info string joins the terminal number,
     * the contact mode and the host address, as in "Номер терминала: 123, Бесконтактный, IP-адрес
     * хоста: <ip>:<port>". Without a terminal-number line the string starts with ", ".
     */
    static DeviceInfo.DeviceInfoBuilder parseDeviceInfo(String doc) {
        if (doc == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        final DeviceInfo.DeviceInfoBuilder res = new DeviceInfo.DeviceInfoBuilder(50, "upos");
        res.withPort("n/a");
        res.withDriver("1.0");
        final Matcher m = Pattern.compile("(?m)^(Номер терминала)[ :]+(\\d+).*").matcher(doc);
        if (m.find()) {
            sb.append(m.group(1)).append(": ").append(m.group(2));
        }
        final Matcher m2 = Pattern.compile("(?m)^(Бесконтактный)[ :]+([YN]).*").matcher(doc);
        if (m2.find()) {
            sb.append(", ").append("Y".equals(m2.group(2)) ? "Бесконтактный" : "Контактный");

            final Matcher m3 = Pattern.compile("(?m)^(IP-адрес хоста)[ :]+([0-9.]{7,15}).*").matcher(doc);
            if (m3.find()) {
                sb.append(", ").append(m3.group(1)).append(": ").append(m3.group(2));
                // The port is looked up only after an address was found, and it is appended after
                // a colon with no space.
                final Matcher m3p = Pattern.compile("(?m)^(IP-порт хоста)[ :]+([0-9]{1,5}).*").matcher(doc);
                if (m3p.find()) {
                    sb.append(':').append(m3p.group(2));
                }
            }

            res.withInfo(sb.toString());
            // Model, serial and both firmware fields are each optional; a missing line just skips
            // that builder call.
            final Matcher m4 = Pattern.compile("(?m)^Модель[ :]+([ a-zA-Z0-9]+).*").matcher(doc);
            if (m4.find()) {
                res.withModel(m4.group(1));
            }
            final Matcher m5 = Pattern.compile("(?m)^S/N[ :]+([a-zA-Z0-9]+).*").matcher(doc);
            if (m5.find()) {
                res.withSerial(m5.group(1));
            }
            final Matcher m6 = Pattern.compile("(?m)^UPOS[ :]+([0-9.]+).*").matcher(doc);
            if (m6.find()) {
                res.withFirmware(m6.group(1));
            }
            final Matcher m7 = Pattern.compile("(?m)^OS[ :]+([a-zA-Z0-9.]+).*").matcher(doc);
            if (m7.find()) {
                res.withFirmware1(m7.group(1));
            }
            return res;
        }
        return null;
    }

    /**
     * Returns 0 for null or empty text and when no line starts with the label. A digit run too
     * large for int, such as 99999999999, becomes UposParserException.
     */
    static int parseOperationNumber(String doc) throws UposParserException {
        if (doc == null || doc.isEmpty()) {
            return 0;
        }
        final Matcher m = Pattern.compile("(?m)^(Номер операции)[ :]+(\\d+).*").matcher(doc); //Номер операции:          103
        if (m.find()) {
            try {
                return Integer.parseInt(m.group(2));
            } catch (NumberFormatException e) {
                throw new UposParserException(e);
            }
        }
        return 0;
    }

    /**
     * Null passes through; a value longer than maxLength keeps its first maxLength characters.
     */
    private static String truncate(String value, int maxLength) {
        if (value == null) {
            return null;
        } else if (value.length() > maxLength) {
            return value.substring(0, maxLength);
        }
        return value;
    }
}
