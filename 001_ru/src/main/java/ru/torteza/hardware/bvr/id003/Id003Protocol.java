/*
 * Turns ID003 commands into calls on Id003Transport and decodes their replies: status polls, ready
 * check, identification, boot version, accept control, escrow stack or reject, bill type settings
 * and the 0x8B queries. Methods built on transact get a rejected command as an IOException. The
 * 0x8B and 0xCB queries use transactWithRetry instead and map WrongCommandException to a neutral
 * result: 0, false, null or an empty array. Country names and currency codes come from a resource
 * bundle in this package, and currency lookups are cached per instance.
 */
package ru.torteza.hardware.bvr.id003;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;

import ru.torteza.hdw.WrongCommandException;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.util.HexUtils;

public class Id003Protocol {

    /**
     * Loaded once per class from "<package>.resource"; if the bundle is missing, getBundle throws
     * during class initialization.
     */
    private static final ResourceBundle resourceBundle = ResourceBundle.getBundle(Id003Protocol.class.getPackage().getName() + ".resource");
    private Id003Transport transport;
    private SerialPort port;
    private Logger logger;
    /**
     * Cache for getCurrencyCode, including currencies that fell back to 0.
     */
    private final Map<String, Byte> currencyCodes = new HashMap<String, Byte>();

    public Id003Protocol(SerialPort port, Logger logger) {
        if (port == null) {
            throw new IllegalArgumentException("Port is null");
        }
        if (logger == null) {
            throw new IllegalArgumentException("Logger is null");
        }
        this.port = port;
        this.logger = logger;
        this.transport = new Id003Transport(port, logger);
    }

    public final void open() throws IOException {
        transport.open();
    }

    public final void close() {
        transport.close();
    }

    public final StatusMessage readStatus() throws IOException {
        byte[] answer = transport.transact((byte) 0x11);
        // Byte 0 of the transport result is the status code and byte 1 is its data; a missing byte
        // reads as 0. For example, a one-byte result 0x11 gives status 0x11 with data 0.
        return new StatusMessage(answer.length > 0 ? HexUtils.toUnsignedInt(answer[0]) : 0, answer.length > 1 ? HexUtils.toUnsignedInt(answer[1]) : 0);
    }

    public final void checkReady() throws IOException {
        byte[] response = transport.transact((byte) 0x40);
        if (response.length != 1 || response[0] != 0x50) {
            throw new IOException("Wrong answer format");
        }
    }

    public Id003Info readInfo() throws IOException {
        return parseInfo(ByteUtil.AsciiUtil.toAsciiFrom(transport.transact((byte) 0x88), 1));
    }

    static Id003Info parseInfo(String infoString) {
        // Splits at spaces not followed by V or v, so a version such as "IF V9" stays one piece.
        // For example, "X(ABC)-M1-S2 IF V9 HW7 Z" gives four pieces, and any other piece count
        // leaves every field empty.
        String[] pieces = infoString.split(" (?![Vv])");
        String country = "";
        String modelNo = "";
        String stackerType = "";
        String interfaceType = "";
        String softwareVersion = "";
        String hardwareLevelStuff = "";

        if (pieces.length == 4) {
            // Three characters in parentheses become the country, followed by an optional dash and
            // the rest. The rest splits at its first dash, so "X(ABC)-M1-S2" gives country ABC,
            // model M1 and stacker type S2.
            Pattern countryAndModelPattern = Pattern.compile(".*\\((.{3})\\)-?(.*)");
            Matcher matcher = countryAndModelPattern.matcher(pieces[0]);
            if (matcher.find()) {
                country = matcher.group(1);
                String modelWithType = matcher.group(2);
                String[] mTypes = modelWithType.split("-", 2);
                modelNo = mTypes[0];
                if (mTypes.length == 2) {
                    stackerType = mTypes[1];
                }

            }

            // Splits at an optional space before V or v, so "IF V9" gives interface IF and version
            // 9. A piece that does not split into exactly two parts leaves both fields empty.
            String[] swVersion = pieces[1].split(" ?(v|V)");
            if (swVersion.length == 2) {
                interfaceType = swVersion[0];
                softwareVersion = swVersion[1];
            }

            // The fourth piece is not used.
            hardwareLevelStuff = pieces[2];

        }
        return new Id003Info(0, country, modelNo, stackerType, interfaceType, softwareVersion, hardwareLevelStuff);
    }

    public final String readBootVersion() throws IOException {
        byte[] response = transport.transact((byte) 0x89);
        String result = "";
        // Skips byte 0 and replaces every byte that HexUtils does not count as printable with '?'.
        for (int i = 1; i < response.length; i++) {
            char chr = (char) response[i];
            result = result + (HexUtils.isPrintableChar(chr) ? chr : '?');
        }
        return result;
    }

    public final void enableAccepting() throws IOException {
        // Uses the same command 0xC3 as disableAccepting, with data byte 0x01 here and 0x00 there.
        transport.transact((byte) 0xC3, new byte[]{0x01});
    }

    public final void disableAccepting() throws IOException {
        transport.transact((byte) 0xC3, new byte[]{0x00});
    }

    public final void rejectEscrow() throws IOException {
        transport.transact((byte) 0x43);
    }

    public final void stackEscrow() throws IOException {
        transport.transact((byte) 0x41);
    }

    public final void setEnabledBillTypes() throws IOException {
        byte[] billTypes = new byte[]{0x00, 0x00};
        transport.transact((byte) 0xC0, billTypes);
    }

    public final void setSecureBillTypes() throws IOException {
        byte[] billTypes = new byte[]{0x00, 0x00};
        transport.transact((byte) 0xC1, billTypes);
    }

    public final byte readModelFlag() throws IOException {
        try {
            // Returns the third byte of the reply to 0x8B with subcode 0x01. A rejected command
            // gives 0, which Id003Searchable reads as no model flag.
            return transport.transactWithRetry((byte) 0x8B, new byte[]{0x01})[2];
        } catch (WrongCommandException ex) {
            return 0;
        }
    }

    public final boolean testBillType(byte currencyCode) throws IOException {
        try {
            transport.transactWithRetry((byte) 0xCB, new byte[]{0x01, currencyCode});
            return true;
        } catch (WrongCommandException ex) {
            return false;
        }
    }

    public final BillEntry[] readDenominations(byte currencyCode) throws IOException {
        try {
            byte[] response = transport.transactWithRetry((byte) 0x8B, new byte[]{0x03, currencyCode});
            List<BillEntry> entries = new LinkedList<BillEntry>();
            // Reads the reply as 4-byte entries from index 2: value, cc1, cc2 and cc3, with the
            // amount cc2 × 10^cc3. For example, bytes 01 07 05 02 give value 1, cc1 7 and amount
            // 500. Entries whose value, cc1 or cc2 is 0 are skipped.
            for (int i = 0; i < response.length / 4; i++) {
                int value = HexUtils.toUnsignedInt(response[2 + 4 * i]);
                int cc1 = HexUtils.toUnsignedInt(response[3 + 4 * i]);
                int cc2 = HexUtils.toUnsignedInt(response[4 + 4 * i]);
                if (value > 0 && cc1 > 0 && cc2 > 0) {
                    int cc3 = HexUtils.toUnsignedInt(response[5 + 4 * i]);
                    entries.add(new BillEntry(value, cc1, (int) (cc2 * Math.pow(10, cc3))));
                }
            }
            return entries.toArray(new BillEntry[entries.size()]);
        } catch (WrongCommandException ex) {
            // Returns null, not an empty array, when the command is rejected.
            return null;
        }
    }

    public final byte[] readExtendedInfo() throws IOException {
        try {
            byte[] response = transport.transactWithRetry((byte) 0x8B, new byte[]{0x02});
            // Drops the first two bytes of the reply.
            byte[] result = new byte[response.length - 2];
            System.arraycopy(response, 2, result, 0, result.length);
            return result;
        } catch (WrongCommandException ex) {
            return new byte[0];
        }
    }


    public String getCountryName(byte code) {
        try {
            // The key is "country." plus the code as two lowercase hex digits, so 0x1f gives
            // "country.1f"; a missing key gives "UNK".
            return resourceBundle.getString("country." + String.format("%02x", code));
        } catch (MissingResourceException ex) {
            return "UNK";
        }
    }

    public byte getCurrencyCode(String currency) {
        Byte code = currencyCodes.get(currency);
        if (code == null) {
            try {
                // The bundle value under "curr." plus the currency is parsed as hex. A missing key
                // caches 0, while a value that is not hex throws NumberFormatException and caches
                // nothing.
                code = HexUtils.toByte(Integer.parseInt(resourceBundle.getString("curr." + currency), 16));
            } catch (MissingResourceException ex) {
                code = 0;
            }
            currencyCodes.put(currency, code);
        }
        return code;
    }

    public Id003Transport getTransport() {
        return transport;
    }
}
