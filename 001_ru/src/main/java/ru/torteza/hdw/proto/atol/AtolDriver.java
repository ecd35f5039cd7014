/*
 * Drives a receipt-printing cash device over a Connector by building byte command payloads and
 * turning the raw replies into Response2 results. Most methods send one command through
 * connector.exchange, passing the BCD operator bytes with each call, and read the outcome with
 * getErrorCode; a reply counts only when it starts with 0x55, and its second byte is the code,
 * with 0 treated as success. The driver caches the last mode it selected so changeMode can skip a
 * switch; exitMode, the select methods, reconnect and disconnect update or clear that cache. Typed
 * register and table reads decode the payload after the two status bytes through a converter, and
 * a converter failure becomes code -2.
 */
package ru.torteza.hdw.proto.atol;

import static ru.torteza.io.ByteUtil.toByte;
import static ru.torteza.io.ByteUtil.toUnsignedInt;
import static ru.torteza.io.ByteUtil.truncateToByte;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Objects;

import org.slf4j.Logger;

import ru.torteza.hardware.kkm.utils.BarcodeException;
import ru.torteza.hardware.kkm.utils.BarcodeGenerator;
import ru.torteza.hdw.CodeException;
import ru.torteza.hdw.converter.ConverterException;
import ru.torteza.hdw.dev.Filter;
import ru.torteza.hdw.proto.atol.Atol.CheckType;
import ru.torteza.hdw.proto.atol.Atol.CutType;
import ru.torteza.hdw.proto.atol.Atol.Mode;
import ru.torteza.hdw.proto.atol.Atol.OperationType;
import ru.torteza.hdw.proto.atol.Atol.PayType;
import ru.torteza.hdw.proto.atol.Atol.ShiftState;
import ru.torteza.hdw.proto.atol.Atol.VersionId;
import ru.torteza.io.ByteBlock;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.ByteUtil.AsciiUtil;
import ru.torteza.io.ByteUtil.BigEndianUtil;
import ru.torteza.io.ByteUtil.HexUtil;
import ru.torteza.io.ByteUtil.LittleEndianUtil;

public class AtolDriver {

    /**
     * Code page 866 is used to encode item names and printed text and to decode the device name in
     * getKkmType.
     */
    private static final Charset charset866 = Charset.forName("866");

    /**
     * Every command goes through this transport; the constructor rejects null, so it is never null
     * afterwards.
     */
    protected final Connector connector;
    /**
     * Last mode known to be selected; null at start and after reconnect or disconnect, so the next
     * changeMode then always performs an exit followed by a select.
     */
    private Mode mode;
    /**
     * Operator number as two BCD bytes, sent with every exchange; 0 unless setOperator is called.
     */
    private byte[] operator;
    /**
     * Configured mode password as four BCD bytes, tried by selectModeWithPassword after any
     * explicit password; 30 unless setPassword is called.
     */
    private byte[] password;
    /**
     * Fallback password, tried only after the configured one fails with code 140 or 157.
     */
    private byte[] defaultPassword;

    @SuppressWarnings("unused")
    private int sequence = 42;
    private Logger log;

    /**
     * Rejects a null connector or logger, then applies operator 0 and password 30 as defaults that
     * the setters can replace before a mode is selected.
     */
    public AtolDriver(Connector connector, Logger log) {
        if (connector == null) {
            throw new IllegalArgumentException("Connector");
        }
        if (log == null) {
            throw new IllegalArgumentException("Logger");
        }
        this.connector = connector;
        this.log = log;
        setOperator(0);
        setPassword(30);
        defaultPassword = new byte[]{0, 0, 0, 0};
    }

    /**
     * The new value is used from the next exchange on; it does not touch the cached mode.
     */
    public final void setOperator(int operator) {
        this.operator = HexUtil.toBcdBytes(operator, 2);
    }

    /**
     * Only affects later mode selections, not a mode already entered.
     */
    public final void setPassword(int password) {
        this.password = HexUtil.toBcdBytes(password, 4);
    }

    public Response2<Void> printBarcode(String data) throws IOException {
        byte[] imageCode;
        try {
            imageCode = BarcodeGenerator.generate(BarcodeGenerator.Type.CODE128, data);
            Response2 response = loadImageLine(1, imageCode);
            if (response.isSuccess()) {
                return printImageLine(1, 1, 64);
            }
            return response;
        } catch (BarcodeException e) {
            throw new IOException(e);
        }
    }

    /**
     * The payload is the line number, converted by ByteUtil.toBytes, followed directly by the
     * image bytes.
     */
    public Response2<Void> loadImageLine(int line, byte[] imageCode) throws IOException {
        return commandWithData("addImageLineToMem", 126, ByteUtil.concat(new byte[][]{ByteUtil.toBytes(new int[]{line}), imageCode}));
    }

    /**
     * The payload is line, count, the fixed value 2 and barcodeType, in that order; printBarcode
     * passes 1, 1 and 64.
     */
    public Response2<Void> printImageLine(int line, int count, int barcodeType) throws IOException {
        return commandWithData("printImageLineFromMem", 127, ByteUtil.concat(new byte[][]{ByteUtil.toBytes(new int[]{line, count, 2, barcodeType})}));
    }

    /**
     * Builds a 14-byte header of QR settings and then appends the text encoded in cp1251 from
     * index 14, sizing the buffer from the string length.
     */
    public Response2<Void> printQr(String uuid) throws IOException {
        byte[] cmd = new byte[14 + uuid.length()];
        cmd[0] = 0; //ErrorCorrectionType
        cmd[1] = 2; //ModuleSize
        cmd[2] = 5; //VersionCode
        cmd[3] = 0; //Encoding
        cmd[4] = 0; //DoubleDimensionModuleCount
        cmd[5] = 1; //MaskPattern


        cmd[6] = 1; //PrintMode (print text under QR)
        cmd[7] = 2; //Alignment (Center)
        cmd[8] = 0; //Line1 (MSB)
        cmd[9] = 0; //Line1
        cmd[10] = 0; //Line2
        cmd[11] = 0; //Line2 (LSB)
        cmd[12] = 0; //QrCodeCenterImageIndex (MSB)
        cmd[13] = 0; //QrCodeCenterImageIndex (LSB)
        byte[] uuidData = uuid.getBytes("cp1251");
        System.arraycopy(uuidData, 0, cmd, 14, uuid.length());
        return commandWithData("printQR", 193, cmd);
    }


    /**
     * Accepts only a reply that starts with 0x44 and is exactly 0x1e (30) bytes long; null or any
     * other reply gives code -1. The fields are then read at fixed offsets, several of them as
     * BCD.
     */
    public Response2<LongState> getLongState() throws IOException {
        byte[] bytes = connector.exchange(0x3F, operator, null, null);
        if (bytes == null || bytes[0] != (byte) 0x44 || bytes.length != 0x1e) {
            return new Response2<LongState>("getLongState", -1);
        }
        LongState longState = new LongState();
        longState.setCashier(fromBcd(bytes[1]));
        longState.setKkmNumber(bytes[2]);
        longState.setFlags(bytes[9]);
        longState.setFactoryNumber(HexUtil.toHexString(bytes[10], bytes[11], bytes[12], bytes[13]));
        // Each version part is one byte taken as a character, so bytes 0x32 and 0x34 give "2.4".
        longState.setSoftwareVersion(Character.toString((char) bytes[15]) + "." + Character.toString((char) bytes[16]));
        // Date fields are BCD and the month is shifted to Calendar's 0-based month, so a month
        // byte 0x12 decodes to 12 and is stored as 11. Any failure here leaves the date unset
        // instead of failing the whole call.
        try {
            Calendar date = new GregorianCalendar();
            date.set(GregorianCalendar.YEAR, 2000 + fromBcd(bytes[3]));
            date.set(GregorianCalendar.MONTH, fromBcd(bytes[4]) - 1);
            date.set(GregorianCalendar.DATE, fromBcd(bytes[5]));
            date.set(Calendar.HOUR_OF_DAY, fromBcd(bytes[6]));
            date.set(Calendar.MINUTE, fromBcd(bytes[7]));
            date.set(Calendar.SECOND, fromBcd(bytes[8]));
            longState.setDate(date.getTime());
        } catch (Throwable ignore) {
        }
        // The check number is two BCD bytes read through their hex text, so 0x01 0x23 gives "0123"
        // and then 123; a byte with a non-decimal digit makes parsing fail and the number falls
        // back to 0.
        try {
            longState.setCheckNumber(Short.parseShort(HexUtil.toHexString(bytes[18], bytes[19])));
        } catch (NumberFormatException ex) {
            longState.setCheckNumber((short) 0);
        }
        // Read unsigned so that values above 127 stay positive.
        int checkStateValue = toUnsignedInt(bytes[22]);
        longState.setCheckState(checkStateValue);
        return new Response2<LongState>("getLongState", longState);
    }

    /**
     * Reads RegisterId(18, 0, 1) and uses the first payload byte as the ShiftState ordinal; a
     * failed read passes its code through with no state.
     */
    public Response2<ShiftState> getShiftState() throws IOException {
        Response2<ByteBlock> response = this.readRegistry(new RegisterId(18, 0, 1));
        if (!response.isSuccess()) {
            return new Response2<ShiftState>("getShiftState", response.getCode());
        }
        ShiftState state = ShiftState.values()[(response.getData().getBytes())[0]];
        return new Response2<ShiftState>("getShiftState", state);
    }

    /**
     * Skips the device round trip when the cached mode already equals the target. Otherwise it
     * exits the current mode first and selects the new one only if the exit succeeded, returning
     * the exit failure as it is.
     */
    public Response2<Void> changeMode(Mode targetMode) throws IOException {
        if (!targetMode.equals(mode)) {
            log.debug("Try to change mode: {}->{}", mode, targetMode);
            Response2<Void> result = exitMode();
            if (!result.isSuccess()) {
                return result;
            }
            return selectMode(targetMode);
        }
        log.debug("Similar mode, return success");
        return new Response2<Void>("selectModeEx", 0);
    }

    public Response2<Void> selectMode(Mode mode) throws IOException {
        return selectModeWithPassword(mode, null);
    }

    /**
     * Tries up to three passwords in order: the given one, if it is all digits; then the
     * configured one; then the fallback, only when the configured one failed with 140 or 157. The
     * cached mode changes only on code 0, and the code returned is the one from the last attempt.
     */
    public Response2<Void> selectModeWithPassword(Mode mode, String password) throws IOException {
        int resultCode;
        // An empty or non-digit password is ignored rather than rejected, while a digit string too
        // large for an int makes Integer.parseInt throw NumberFormatException; for example, "1234"
        // is sent as four BCD bytes.
        if (password != null && !password.isEmpty() && password.matches("^\\d+$")) {
            log.debug("Try select mode with given password");
            byte[] passwordBytes = HexUtil.toBcdBytes(Integer.parseInt(password), 4);
            resultCode = getErrorCode(connector.exchange(0x56, operator, new byte[]{mode.getId(), passwordBytes[0], passwordBytes[1], passwordBytes[2], passwordBytes[3]}, null));
            if (resultCode == 0) {
                this.mode = mode;
                return new Response2<Void>("selectMode", resultCode);
            }
        }
        // Also reached when the given password failed, and that attempt's error code is discarded.
        resultCode = getErrorCode(connector.exchange(0x56, operator, new byte[]{mode.getId(), this.password[0], this.password[1], this.password[2], this.password[3]}, null));
        if (resultCode == 0) {
            this.mode = mode;
            return new Response2<Void>("selectMode", resultCode);
        }
        log.debug("Select mode with configured password failed with error: {}", resultCode);
        if (resultCode == 140 || resultCode == 157) {
            resultCode = getErrorCode(connector.exchange(0x56, operator, new byte[]{mode.getId(), defaultPassword[0], defaultPassword[1], defaultPassword[2], defaultPassword[3]}, null));
        }
        if (resultCode == 0) {
            this.mode = mode;
        }
        return new Response2<Void>("selectMode", resultCode);
    }

    /**
     * On code 0 the data is the reply after its two status bytes; on any other code the data is
     * null.
     */
    public Response2<ByteBlock> readRegistry(RegisterId registerId) throws IOException {
        byte[] result = request(0x91, registerId.toBytes());
        int errorCode = getErrorCode(result);
        return new Response2<ByteBlock>("readRegistry", errorCode, errorCode == 0 ? new ByteBlock(copyFrom(result, 2)) : null);
    }

    /**
     * Same exchange as readRegistry, but the payload is decoded with the register's deserializer;
     * a ConverterException is logged and reported as code -2.
     */
    public <T> Response2<T> readRegisterEx(Register<T> register) throws IOException {
        try {
            byte[] result = request(0x91, register.getId().toBytes());
            int errorCode = getErrorCode(result);
            return new Response2<T>("readRegisterEx", errorCode, errorCode == 0 ? register.getDeserializer().decode(copyFrom(result, 2)) : null);
        } catch (ConverterException e) {
            log.error(e.getMessage(), e);
            return new Response2<T>("readRegisterEx", -2);
        }
    }

    public Response2<Void> clearReportBuffer() throws IOException {
        return this.command("clearReportBuffer", 0x97);
    }

    /**
     * Allows 5000 ms. On success the cache becomes Mode.Select, which a later changeMode compares
     * against.
     */
    public Response2<Void> exitMode() throws IOException {
        Response2<Void> response = new Response2<Void>("exitMode", getErrorCode(connector.exchange(0x48, operator, null, 5000)));
        if (response.isSuccess()) {
            this.mode = Mode.Select;
        }
        return response;
    }

    /**
     * The first argument byte is 0 for an income check and 4 otherwise; waits up to 12000 ms.
     */
    public Response2<Void> openCheck(boolean incomeCheck, CheckType checkType) throws IOException {
        return new Response2<Void>("openCheck", getErrorCode(connector.exchange(0x92, operator, new byte[]{(byte) (incomeCheck ? 0 : 4), checkType.getId()}, 12000)));
    }

    /**
     * Arguments are the operation id, the pay type id and then the total as five BCD bytes, seven
     * bytes in all; allows 15000 ms.
     */
    public Response2<Void> calculationCheck(OperationType command, PayType payType, long total) throws IOException {
        byte[] bytes = HexUtil.toBcdBytes(total, 5);
        byte[] args = new byte[7];
        args[0] = command.getId();
        args[1] = payType.getId();
        System.arraycopy(bytes, 0, args, 2, 5);
        return new Response2<Void>("calculationCheck", getErrorCode(connector.exchange(0x99, operator, args, 15000)));
    }

    /**
     * Закрывается чек, печатаются реквизиты. Общая сумма в чеке должна соответствовать (сумма чека = сумма позиций +-дисконт) somTotal - параметр, указывающий сумму, полученную от покупателя
     */
    public Response2<Void> closeCheck(OperationType command, PayType payType, long total) throws IOException {
        // Uses the same seven-byte layout as calculationCheck, but with command 0x4A.
        byte[] somTotal = HexUtil.toBcdBytes(total, 5);
        byte[] args = new byte[7];
        args[0] = command.getId();
        args[1] = payType.getId();
        System.arraycopy(somTotal, 0, args, 2, 5);
        return new Response2<Void>("closeCheck", getErrorCode(connector.exchange(0x4A, operator, args, 15000)));
    }

    /**
     * Packs a 41-byte header followed by the name. Offsets: type 0, price 1-7, count 8-12, sum
     * 13-19, tax id 20, tax sum 21-27, section 28, discount sum as one BCD byte 29, discount rate
     * 30, discount type 31, discount value 32-38; bytes 39 and 40 stay zero.
     */
    public Response2<Void> addOperation(Operation o) throws IOException {
        byte[] priceBytes = HexUtil.toBcdBytes(o.getPrice(), 7);
        // Count is in thousandths, so 1.5 pieces arrive as 1500.
        byte[] countBytes = HexUtil.toBcdBytes(o.getCount(), 5);
        byte[] sumBytes = HexUtil.toBcdBytes(o.getSum(), 7);
        byte[] sumTaxBytes = HexUtil.toBcdBytes(o.getSumTax(), 7);
        byte[] discSumBytes = HexUtil.toBcdBytes(o.getDiscount().getValue(), 7);
        byte[] nameBytes = o.getName().getBytes(charset866);
        // A name longer than 128 encoded bytes is cut to 128; an empty name sends only the header.
        int nameLength = nameBytes.length > 128 ? 128 : nameBytes.length;
        byte[] args = new byte[41 + nameLength];
        args[0] = o.getType().getId();
        System.arraycopy(priceBytes, 0, args, 1, 7);
        System.arraycopy(countBytes, 0, args, 8, 5);
        System.arraycopy(sumBytes, 0, args, 13, 7);
        args[20] = truncateToByte(o.getTaxId());
        System.arraycopy(sumTaxBytes, 0, args, 21, 7);
        args[28] = truncateToByte(o.getSectionId());
        args[29] = HexUtil.toBcdBytes(o.getDiscountSum(), 1)[0];
        args[30] = truncateToByte(o.getDiscountRate());
        args[31] = o.getDiscount().getType().getValue();
        System.arraycopy(discSumBytes, 0, args, 32, 7);
        if (nameLength > 0) {
            System.arraycopy(nameBytes, 0, args, 41, nameLength);
        }

        return commandWithData("addOperation", 0xeb, args);
    }

    /**
     * Sends a single zero data byte.
     */
    public Response2<Void> openSession() throws IOException {
        return commandWithData("openSession", 0x9a, new byte[]{0});
    }

    public Response2<Void> cancelCheck() throws IOException {
        return command("cancelCheck", 89);
    }

    /**
     * A valid reply is exactly three bytes starting with 0x55. Byte 1 is split into its low and
     * high nibble, so 0x23 gives 3 and 2, and byte 2 is read unsigned. Any other reply gives code
     * -1 and a null state.
     */
    public Response2<ShortState> getShortState() throws IOException {
        byte[] result = connector.exchange(0x45, operator, null, 10000);
        int code = ((result != null) && (result[0] == (byte) 0x55) && (result.length == 3)) ? 0 : -1;
        ShortState state = (code == 0) ? new ShortState(result[1] & 0xf, (result[1] & 0xf0) >> 4, toUnsignedInt(result[2])) : null;
        return new Response2<ShortState>("getShortState", code, state);
    }


    /**
     * A seven-byte 0x55 reply gives bytes 2 and 3 unsigned plus a number parsed from the hex text
     * of bytes 5 and 6, so 0x12 0x34 gives 1234. A 0x55 reply whose code byte is 0x6d maps to 0,
     * 0, 0, and anything else gives -1.
     */
    public Response2<VersionInfo> getVersion(VersionId subject) throws IOException {
        byte[] result = connector.exchange(0x9d, operator, new byte[]{subject.getId()}, null);
        if ((result != null) && (result[0] == (byte) 0x55) && (result.length == 7)) {
            VersionInfo version = new VersionInfo(toUnsignedInt(result[2]), toUnsignedInt(result[3]), Integer.parseInt(HexUtil.toHexString(Arrays.copyOfRange(result, 5, 7))));
            return new Response2<VersionInfo>("getVersion", version);
        }
        if (result != null && result[0] == (byte) 0x55 && result[1] == 0x6d) {
            return new Response2<VersionInfo>("getVersion", new VersionInfo(0, 0, 0));
        }
        return new Response2<VersionInfo>("getVersion", -1);
    }


    /**
     * Unlike most replies here, the first byte is taken directly as the error code. On 0 it reads
     * three unsigned bytes, a big-endian id from bytes 4-5, a hex factory number from bytes 6-9,
     * and the name in code page 866 from byte 11 to the end; byte 10 is not read.
     */
    public Response2<KkmInfo> getKkmType() throws IOException {
        byte[] bytes = connector.exchange(0xA5, operator, null, null);
        int error = toUnsignedInt(bytes[0]);
        if (error != 0) {
            return new Response2<KkmInfo>("getKkmType", error);
        }
        int deviceType = toUnsignedInt(bytes[1]);
        int version = toUnsignedInt(bytes[2]);
        int subversion = toUnsignedInt(bytes[3]);
        int id = BigEndianUtil.readBigEndianInt(bytes, 4, 2);
        String factoryNumber = HexUtil.toHexString(Arrays.copyOfRange(bytes, 6, 10));
        String name = new String(bytes, 11, bytes.length - 11, charset866);
        return new Response2<KkmInfo>("getKkmType", new KkmInfo(deviceType, version, subversion, id, factoryNumber, name));
    }

    /**
     * The whole text is encoded in code page 866 and sent without any length check.
     */
    public Response2<Void> printText(String textLine) throws IOException {
        return commandWithData("printText", 0x4c, textLine.getBytes(charset866));
    }

    public Response2<Void> cutPaper(CutType cutType) throws IOException {
        return commandWithData("cutPaper", 0x75, cutType.getCmd());
    }

    /**
     * Sends an empty data array rather than null and allows 20000 ms.
     */
    public Response2<Void> reportZ() throws IOException {
        return new Response2<Void>("reportZ", getErrorCode(connector.exchange(90, operator, new byte[0], 20000)));
    }

    /**
     * Command 0xa4 with a single selector byte; on success the three unsigned bytes after the
     * status fill OfdState.
     */
    public Response2<OfdState> getOfdState() throws IOException {
        byte tag4210 = (byte) 32;
        byte[] result = request(0xa4, tag4210);
        int errorCode = getErrorCode(result);
        return new Response2<OfdState>("getOfdState", errorCode, (errorCode == 0) ? new OfdState(toUnsignedInt(result[2]), toUnsignedInt(result[3]), toUnsignedInt(result[4])) : null);
    }

    /**
     * On success the payload from byte 2 onward is read as ASCII text.
     */
    public Response2<java.lang.String> getFnNum() throws IOException {
        byte tag1041 = (byte) 49;
        byte[] result = request(0xa4, tag1041);
        int errorCode = getErrorCode(result);
        return new Response2<String>("getFnNum", errorCode, (errorCode == 0) ? AsciiUtil.toAsciiFrom(result, 2) : null);
    }

    /**
     * Bytes 2-4 are read as plain binary year, month and day, not as BCD; the month is shifted to
     * 0-based here, and toDate adds 2000 to the year.
     */
    public Response2<java.util.Date> getFnExpires() throws IOException {
        byte tag1042 = (byte) 50;
        byte[] result = request(0xa4, tag1042);
        int errorCode = getErrorCode(result);
        return new Response2<Date>("getFnExpires", errorCode, (errorCode == 0) ? toDate(result[2], result[3] - 1, result[4]) : null);
    }

    /**
     * Encodes the text with the platform default charset and writes it as tag 1008 with the local
     * flag set.
     */
    public Response2<Void> writeTagText(java.lang.String text) throws IOException {
        byte[] bytes = text.getBytes();
        short tag = (short) 1008;
        return writeTag(tag, bytes, true);
    }

    public Response2<Void> writeTag(int tag, byte[] data, boolean local) throws IOException {
        // settings byte, two fixed bytes, tag, length, then the data
        byte[] args = new byte[7 + data.length];
        // 1 when local is true, otherwise 0.
        args[0] = toByte(local ? 1 : 0);
        args[1] = 1;
        args[2] = 0;
        // The tag and then the data length each take two bytes, at offsets 3 and 5.
        LittleEndianUtil.writeBigEndian(tag, 2, args, 3);
        LittleEndianUtil.writeBigEndian(data.length, 2, args, 5);
        ByteUtil.copyInto(data, args, 7);

        byte[] result = request(0xe8, args);
        int errorCode = getErrorCode(result);
        // Only the error code is kept; any reply payload is dropped.
        return new Response2<Void>("writeTag", errorCode, null);
    }

    /**
     * The record id fills a four-byte buffer that forms the whole request. The reply after its
     * status bytes is decoded by the record's codec, and a decode error is logged and becomes code
     * -2 under the source name readTableEx.
     */
    public <T> Response2<T> readTable(RecordDescriptor<T> record) throws IOException {
        try {
            byte[] ids = new byte[4];
            record.getRecordId().writeTo(ids);
            byte[] result = connector.exchange(70, operator, ids, null);
            int errorCode = getErrorCode(result);
            return new Response2<T>("readTable", errorCode, errorCode == 0 ? record.getConverter().decode(copyFrom(result, 2)) : null);
        } catch (ConverterException e) {
            log.error(e.getMessage(), e);
            return new Response2<T>("readTableEx", -2);
        }
    }

    /**
     * The request is the four-byte record id followed by the encoded value; an encode error is
     * logged and reported as -2 before anything is sent.
     */
    public <T> Response2<Void> writeTable(RecordDescriptor<T> record, T data) throws IOException {
        try {
            byte[] serialized = record.getConverter().encode(data);
            byte[] bb = new byte[4 + serialized.length];
            record.getRecordId().writeTo(bb);
            System.arraycopy(serialized, 0, bb, 4, serialized.length);
            return new Response2<Void>("writeTableEx", getErrorCode(connector.exchange(80, operator, bb, null)));
        } catch (ConverterException e) {
            log.error(e.getMessage(), e);
            return new Response2<Void>("writeTableEx", -2);
        }
    }

    /**
     * Reads first and writes only when Objects.equals finds a difference, so an unchanged record
     * costs one exchange; a failed read returns its code under updateTableEx@read without writing.
     */
    public <T> Response2<Void> updateTable(RecordDescriptor<T> record, T data) throws IOException {
        Response2<T> readResult = readTable(record);
        if (!readResult.isSuccess()) {
            return new Response2<Void>("updateTableEx@read", readResult.getCode());
        }
        if (Objects.equals(data, readResult.getData())) {
            return new Response2<Void>("updateTableEx@equals", 0);
        }
        return writeTable(record, data);
    }

    /**
     * Polls getShortState every 50 ms until the filter accepts a state or timeout ms have passed
     * since the start; a timeout of 0 or less returns false without polling. Each poll calls
     * requireSuccess, and nothing it throws is caught.
     */
    public boolean waitForState(Filter<ShortState> filter, long timeout) throws IOException, CodeException, InterruptedException {
        long startMills = System.currentTimeMillis();
        while (System.currentTimeMillis() - startMills < timeout) {
            ShortState state = getShortState().requireSuccess().getData();
            if (filter.test(state)) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * Waits up to 120000 ms for a state whose first two values are not 3 and 2 together.
     */
    public boolean waitForReady() throws CodeException, InterruptedException, IOException {
        return waitForState(new Filter<ShortState>() {
            @Override
            public boolean test(ShortState value) {
                return !(value.getMode() == 3 && value.getSubmode() == 2);
            }
        }, 120000);
    }

    @SuppressWarnings("RedundantIfStatement")
    protected static int getErrorCode(byte[] result) {
        if (result != null && result.length > 2) {
            if (result[0] == (byte) 0x55) {
                return toUnsignedInt(result[1]);
            }
        }
        return -1;
    }

    /**
     * Переподключение к ккм
     *
     * @throws IOException In case of IO error.
     */
    public void reconnect() throws IOException {
        connector.connect();
        // The device's mode is unknown after reconnecting, so the cache is cleared and the next
        // changeMode does a full exit and select.
        mode = null;
    }

    /**
     * Отключение от ккм
     */
    public void disconnect() {
        connector.disconnect();
        // The cache is cleared for the same reason as in reconnect.
        mode = null;
    }

    private static byte[] copyRange(byte[] src, int startIndex, int length) {
        byte[] result = new byte[length];
        System.arraycopy(src, startIndex, result, 0, result.length);
        return result;
    }

    /**
     * Returns everything from startIndex to the end; the callers here pass 2 to strip the status
     * bytes.
     */
    private static byte[] copyFrom(byte[] src, int startIndex) {
        return copyRange(src, startIndex, src.length - startIndex);
    }

    /**
     * Packed BCD to int, for example 0x59 gives 9 + 5 * 10 = 59.
     */
    private static int fromBcd(byte fromBcd) {
        return (fromBcd & 0xf) + (fromBcd >> 4) * 10;
    }

    private Response2<Void> command(String sourceName, int cmd) throws IOException {
        return commandWithData(sourceName, cmd, null);
    }


    /**
     * Wraps a single request in a Response2 that carries only its error code; data may be null.
     */
    private Response2<Void> commandWithData(String sourceName, int cmd, byte... data) throws IOException {
        return new Response2<Void>(sourceName, getErrorCode(request(cmd, data)));
    }

    /**
     * Passes null as the timeout, leaving the connector's default in effect.
     */
    private byte[] request(int cmd, byte... data) throws IOException {
        return connector.exchange(cmd, operator, data, null);
    }

    /**
     * @param year Last two numbers year value
     */
    private static Date toDate(int year, int month, int date) {
        return toDateTime(year, month, date, 0, 0, 0);
    }

    /**
     * @param year  Last two numbers year value
     * @param month Month value, starting with 0 for JANUARY to 11 for DECEMBER
     * @param date  Date of month, starting with 1
     * @param hour  Hour value in range 0-23
     * @param min   Minute value in range 0-59;
     * @param sec   Seconds value in range 0-59.
     */
    private static Date toDateTime(int year, int month, int date, int hour, int min, int sec) {
        // Fields are taken as plain numbers, not BCD; milliseconds keep the value of the current
        // time because set does not clear them.
        Calendar calendar = new GregorianCalendar();
        calendar.set(year + 2000, month, date, hour, min, sec);
        return calendar.getTime();
    }

}
