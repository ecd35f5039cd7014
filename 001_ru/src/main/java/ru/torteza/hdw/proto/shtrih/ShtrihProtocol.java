/*
 * Drives a printing device by packing each request into a byte array at fixed offsets and sending
 * it through a ShtrihTransport, which is either serial or host/port. Each request carries a
 * command id and a 4-byte password. Command methods return a CommandResult with the response code
 * and, for reads, the fields decoded from the reply bytes when the reply is OK. The only mutable
 * state is the operator and admin passwords, chosen per command; sendCommand always uses the
 * operator one. Some operations take several steps: QR data is loaded in blocks before printing,
 * updateTableEx reads before it writes, and waitForStatus polls the short status.
 */
package ru.torteza.hdw.proto.shtrih;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;

import ru.torteza.hardware.kkm.utils.BarcodeException;
import ru.torteza.hardware.kkm.utils.BarcodeGenerator;
import ru.torteza.hardware.kkm.utils.TextFormat;
import ru.torteza.hdw.CodeException;
import ru.torteza.hdw.converter.ConverterException;
import ru.torteza.hdw.dev.printer.FiscalItem;
import ru.torteza.hdw.proto.terminalfa.Requisites;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;

public class ShtrihProtocol {

    /**
     * The link every command goes through; it is fixed at construction and selects serial or
     * network delivery.
     */
    private final ShtrihTransport transport;
    private final Logger log;

    /**
     * Kept as 4-byte arrays so each request can pass them straight to sendRequest; getInfo and
     * getExtendedData send no password at all.
     */
    private byte[] operatorPassword;
    private byte[] adminPassword;

    /**
     * Builds a serial link; checkFlowControl is handed to SerialTransport unchanged.
     */
    public ShtrihProtocol(SerialPort serialPort, Logger log, boolean checkFlowControl) {
        if (serialPort == null) throw new IllegalArgumentException("SerialPort is null");
        if (log == null) throw new IllegalArgumentException("Logger is null");

        this.log = log;
        this.transport = new SerialTransport(serialPort, log, checkFlowControl);

        // Both passwords start at 30 until a caller replaces them through the setters.
        setAdminPassword(30);
        setOperatorPassword(30);
    }

    /**
     * Same as the serial constructor but over a host and port; only the logger is null-checked
     * here.
     */
    public ShtrihProtocol(String host, int port, Logger log, boolean checkFlowControl) {
        if (log == null) throw new IllegalArgumentException("Logger is null");

        this.log = log;
        this.transport = new KkmTransport(host, port, log, checkFlowControl);

        setAdminPassword(30);
        setOperatorPassword(30);
    }

    /**
     * Places the CODE128 image after three leading bytes and a run of zero bytes whose size is
     * half the spare width plus 3. For example, length 200 with a 120-byte barcode gives (80 / 2)
     * + 3 = 43 zeros. A barcode wider than length by 8 or more makes that size negative, and the
     * allocation throws NegativeArraySizeException.
     */
    public CommandResult<Void> printBarcode(String content, int length) throws IOException {
        try {
            byte[] barcodeContent = BarcodeGenerator.generate(BarcodeGenerator.Type.CODE128, content);
            return sendCommand("printBarcode", 0xc5,
                    ByteUtil.concat(new byte[][]{{0x64, 0, 3},
                            new byte[((length - barcodeContent.length) / 2) + 3],
                            barcodeContent}));
        } catch (BarcodeException e) {
            // Wrapping the generator failure keeps IOException the only checked exception callers
            // handle.
            throw new IOException(e);
        }
    }

    /**
     * Sends command 0xf7 with no password and a single 0x01 byte. On success it reads an 8-byte
     * value from offset 0 and the byte at offset 28, so the reply must hold at least 29 bytes.
     */
    public CommandResult<ExtendedData> getExtendedData() throws IOException {
        String cmd = "getExtendedData";
        Response2 response = transport.sendRequest(0xf7, null, new byte[]{0x01});
        if (response.getCode() != 0) {
            return new CommandResult<>(cmd, response.getCode());
        }

        return new CommandResult<>(cmd, new ExtendedData(
                ByteUtil.LittleEndianUtil.readLittleEndianLong(response.getData(), 0, 8),
                response.getData()[28]));
    }

    /**
     * Sends content in 64-byte blocks numbered from 0, stops at the first failed block and returns
     * its result, then prints. Only 128 block ids exist (0..127), so content over 8192 UTF-8 bytes
     * throws IllegalArgumentException partway through.
     */
    public CommandResult<Void> loadQrData(String content) throws IOException {
        if (content == null || content.isEmpty()) throw new IllegalArgumentException("Wrong data");

        byte[] all = content.getBytes(StandardCharsets.UTF_8);
        // Rounds up: 130 bytes give 2 + 1 = 3 blocks (64 + 64 + 2).
        int bloks = (all.length / 64) + ((all.length % 64 == 0 ? 0 : 1));
        for (int i = 0; i < bloks; i++) {
            // A fresh 64-byte array per block zero-fills the tail of the last block: with 130
            // bytes the third block carries 2 bytes of content and 62 zeros.
            byte[] block = new byte[64];
            System.arraycopy(all, i * 64, block, 0, Math.min(64, all.length - (i * 64)));
            CommandResult<Void> result = loadBarcodeBlock(i, block);
            if (!result.isSuccess()) {
                return result;
            }
        }

        // printQr receives the real byte count, not the padded block total, so the device is told
        // 130 rather than 192.
        return printQr(all.length);
    }

    /**
     * Prefixes the block with a zero byte and the block id, so a 64-byte block becomes a 66-byte
     * request sent under the operator password.
     */
    private CommandResult<Void> loadBarcodeBlock(int blockId, byte[] content) throws IOException {
        if (blockId < 0 || blockId > 127) throw new IllegalArgumentException("Wrong block id");

        byte[] data = new byte[2 + content.length];
        data[0] = 0;
        data[1] = ByteUtil.toByte(blockId);
        System.arraycopy(content, 0, data, 2, content.length);

        return sendCommand("loadBarcodeBlock", 0xdd, data);
    }

    /**
     * Packs the content length into 2 bytes at offset 1 between fixed bytes; only the length
     * changes from call to call.
     */
    private CommandResult<Void> printQr(int length) throws IOException {
        byte[] data = new byte[10];
        data[0] = 0x3;
        ByteUtil.LittleEndianUtil.writeBigEndian(length, 2, data, 1);
        data[3] = 0x0;
        data[4] = 0x0;
        data[5] = 0x8;
        data[6] = 0x6;
        data[7] = 0;
        data[8] = 0;
        data[9] = 0x1;

        return sendCommand("printQR", 0xde, data);

    }

    /**
     * Lays out the tag as the id (2 bytes at offset 0), the content length (2 bytes at offset 2)
     * and the content from offset 4, then sends it under the admin password. No decoded data is
     * returned.
     */
    public CommandResult<Void> addTag(int id, byte[] content) throws IOException {
        byte[] request = new byte[4 + content.length];

        ByteUtil.LittleEndianUtil.writeBigEndian(id, 2, request, 0);
        ByteUtil.LittleEndianUtil.writeBigEndian(content.length, 2, request, 2);
        ByteUtil.copyInto(content, request, 4);

        Response2 res = transport.sendRequest(0xff0c, adminPassword, request);
        return new CommandResult<>("addTag", res.getCode(), null);
    }

    /**
     * String.getBytes with the name "cp1251" throws UnsupportedEncodingException, an IOException,
     * if the runtime lacks that charset; the same holds for the 1036 variant.
     */
    public CommandResult<Void> addCp1251Tag1008(String value) throws IOException {
        return addTag(1008, value.getBytes("cp1251"));
    }

    public CommandResult<Void> addCp1251Tag1036(String value) throws IOException {
        return addTag(1036, value.getBytes("cp1251"));
    }

    /**
     * Sends a one-byte length prefix followed by the ASCII code, with 1000 and 30000 as
     * readTimeout and timeout. A successful reply yields a 2-byte value from offset 0 and an
     * unsigned byte from offset 2. Only when more than 3 bytes came back is the rest parsed by
     * ResponseParser from offset 3; otherwise that part is null.
     */
    public CommandResult<MarkCodeResult> addMarkCode(String mixCode) throws IOException {
        byte[] request = new byte[1 + mixCode.length()];
        request[0] = ByteUtil.toByte(mixCode.length());
        System.arraycopy(mixCode.getBytes(StandardCharsets.US_ASCII), 0, request, 1, mixCode.length());

        log.info("Byte array: {}", ByteUtil.toHex(request));

        Response2 rawRes = transport.sendRequest(0xff67, adminPassword, request, 1000, 30000);

        log.info("Add mark code result: {}", rawRes);
        return new CommandResult<>(
                "addMarkCode",
                rawRes.getCode(), !rawRes.isOk() ? null : new MarkCodeResult(
                ByteUtil.LittleEndianUtil.readLittleEndianInt(rawRes.getData(), 0, 2),
                ByteUtil.toUnsignedInt(rawRes.getData()[2]),
                rawRes.getData().length > 3 ? ResponseParser.parse(rawRes, 3, log) : null
        ));
    }

    /**
     * Copies length bytes starting at startIdx into a new array; getFnVersion uses it to take the
     * first 16 reply bytes.
     */
    private static byte[] copyRange(byte[] content, int startIdx, int length) {
        byte[] result = new byte[length];
        System.arraycopy(content, startIdx, result, 0, result.length);
        return result;
    }

    /**
     * Final, so the constructors' calls always run this code rather than a subclass override; the
     * int becomes a 4-byte array through toBigEndianBytes.
     */
    public final void setOperatorPassword(int password) {
        this.operatorPassword = ByteUtil.LittleEndianUtil.toBigEndianBytes(password, 4);
    }

    public final void setAdminPassword(int password) {
        this.adminPassword = ByteUtil.LittleEndianUtil.toBigEndianBytes(password, 4);
    }

    /**
     * Sends hour, minute and second as three single bytes, read from a GregorianCalendar in the
     * JVM's default time zone; the date part goes separately through setDate.
     */
    public CommandResult<Void> setTime(Date time) throws IOException {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(time);
        byte hour = ByteUtil.toByte(calendar.get(Calendar.HOUR_OF_DAY));
        byte minute = ByteUtil.toByte(calendar.get(Calendar.MINUTE));
        byte second = ByteUtil.toByte(calendar.get(Calendar.SECOND));

        return sendCommand("setTime", 0x21, hour, minute, second);
    }

    /**
     * setDate and confirmDate send the same 3-byte day, month, two-digit-year layout that
     * writeDate builds and differ only in command id.
     */
    public CommandResult<Void> setDate(Date date) throws IOException {
        byte[] data = new byte[3];
        writeDate(date, data, 0);
        return sendCommand("setDate", 0x22, data);
    }

    public CommandResult<Void> confirmDate(Date date) throws IOException {
        byte[] data = new byte[3];
        writeDate(date, data, 0);
        return sendCommand("confirmDate", 0x23, data);
    }

    public void open() throws IOException {
        transport.open();
    }

    public void close() {
        transport.close();
    }

    /**
     * Sends 0xFC with no password or payload. A nonzero device code is returned as is, and a reply
     * under 8 bytes yields the local code -1. The first six bytes become unsigned ints, and
     * everything from offset 6 is decoded as cp1251 text, falling back to "n/a" if that charset is
     * unavailable.
     */
    public CommandResult<DeviceInfo2> getInfo() throws IOException {
        String cmd = "getInfo";
        Response2 response = transport.sendRequest(0xFC, null, null);
        if (response.getCode() != 0) {
            return new CommandResult<>("getInfo", response.getCode());
        }

        byte[] data = response.getData();
        if (data == null || data.length < 8) {
            return new CommandResult<>("getInfo", -1);
        }

        String text;
        try {
            text = new String(data, 6, data.length - 6, "cp1251");
        } catch (UnsupportedEncodingException e) {
            text = "n/a";
        }

        return new CommandResult<>(cmd,
                new DeviceInfo2(
                        ByteUtil.toUnsignedInt(data[0]),
                        ByteUtil.toUnsignedInt(data[1]),
                        ByteUtil.toUnsignedInt(data[2]),
                        ByteUtil.toUnsignedInt(data[3]),
                        ByteUtil.toUnsignedInt(data[4]),
                        ByteUtil.toUnsignedInt(data[5]),
                        text
                ));
    }

    /**
     * Requires 14 reply bytes and parses the status from offset 1, leaving byte 0 unread; a
     * shorter reply gives code -1.
     */
    public CommandResult<Status> getShortStatus() throws IOException {
        String cmd = "getShortStatus";
        Response2 response = transport.sendRequest(0x10, operatorPassword, null);
        if (response.getCode() != 0) {
            return new CommandResult<>(cmd, response.getCode());
        }

        if (response.getData() == null || response.getData().length < 14) {
            return new CommandResult<>(cmd, -1);
        }

        return new CommandResult<>(cmd, response.getCode(), parseShortStatus(response.getData(), 1));
    }

    /**
     * Needs at least 46 bytes, since the last field read is the 6-byte value at offset 40. The
     * date bytes arrive as day, month, year, hour, minute and second at offsets 23 to 28, which is
     * why buildDateTime gets 25, 24 and 23 first. Two firmware blocks sit at offsets 1 and 16, and
     * the short status is embedded at offset 11.
     */
    public CommandResult<LongStatus> getLongStatus() throws IOException {
        String cmd = "getLongStatus";
        Response2 response = transport.sendRequest(0x11, operatorPassword, null);
        if (response.getCode() != 0) {
            return new CommandResult<>(cmd, response.getCode());
        }

        if (response.getData() == null || response.getData().length < 46) {
            return new CommandResult<>(cmd, -1);
        }

        byte[] data = response.getData();

        int checkNumber = ByteUtil.LittleEndianUtil.readLittleEndianInt(data, 9, 2);
        int factoryNumber = ByteUtil.LittleEndianUtil.readLittleEndianInt(data, 30, 4);
        int availableRecords = ByteUtil.LittleEndianUtil.readLittleEndianInt(data, 36, 4);
        long innFiscalization = ByteUtil.LittleEndianUtil.readLittleEndianLong(data, 40, 6);
        Date date = buildDateTime(data[25], data[24], data[23], data[26], data[27], data[28]);

        return new CommandResult<>(cmd, new LongStatus(
                checkNumber,
                factoryNumber,
                availableRecords,
                innFiscalization,
                parseShortStatus(data, 11),
                date,
                parseFirmwareInfo(data, 1),
                parseFirmwareInfo(data, 16)
        ));
    }

    /**
     * Both reports run under the admin password and pass 2000 and 10000 as readTimeout and
     * timeout; only the code is returned.
     */
    public CommandResult<Void> reportX() throws IOException {
        Response2 response = transport.sendRequest(0x40, adminPassword, null, 2000, 10000);
        return new CommandResult<>("reportX", response.getCode());
    }

    public CommandResult<Void> reportZ() throws IOException {
        Response2 response = transport.sendRequest(0x41, adminPassword, null, 2000, 10000);
        return new CommandResult<>("reportZ", response.getCode());
    }

    /**
     * Unlike the reports, it runs under the operator password, with 5000 and 10000 as readTimeout
     * and timeout.
     */
    public CommandResult<Void> openSession() throws IOException {
        Response2 response = transport.sendRequest(0xe0, operatorPassword, null, 5000, 10000);
        return new CommandResult<>("openSession", response.getCode());
    }

    public CommandResult<Void> continuePrint() throws IOException {
        return sendCommandWithoutData("continuePrint", 0xb0);
    }

    public CommandResult<Void> cancelCheck() throws IOException {
        return sendCommandWithoutData("cancelCheck", 0x88);
    }

    /**
     * Writes the record id into a 4-byte request and reads under the admin password. The reply is
     * decoded with the record's codec only on success, so a failed read carries null data. A
     * ConverterException is logged and turned into the local code -2.
     */
    public <T> CommandResult<T> readTableEx(TableRecord<T> record) throws IOException {
        String cmd = "readTableEx";
        try {
            byte[] data = new byte[4];
            record.getRecordId().writeTo(data);

            Response2 response = transport.sendRequest(0x1f, adminPassword, data);
            log.debug("Binary data: {}", ByteUtil.toHex(data));

            return new CommandResult<>(
                    "readTableEx",
                    response.getCode(),
                    response.isOk() ? record.getConverter().decode(response.getData()) : null);
        } catch (ConverterException e) {
            log.error(e.getMessage(), e);
            return new CommandResult<>("readTableEx", -2);
        }
    }

    /**
     * Encodes the value first, so a codec failure returns -2 without touching the device. The
     * request is the 4-byte record id followed by the encoded bytes, sent under the operator
     * password through sendCommand.
     */
    public <T> CommandResult<Void> writeTableEx(TableRecord<T> record, T value) throws IOException {
        String cmd = "writeTableEx";
        try {
            byte[] converted = record.getConverter().encode(value);
            byte[] request = new byte[4 + converted.length];
            record.getRecordId().writeTo(request);
            System.arraycopy(converted, 0, request, 4, converted.length);

            return sendCommand("writeTableEx", 0x1e, request);
        } catch (ConverterException e) {
            log.error(e.getMessage(), e);
            return new CommandResult<>("writeTableEx", -2);
        }
    }

    /**
     * Skips the write when the device already holds an equal value and returns code 0 under the
     * name "updateTableEx@equals". A failed read keeps its code under "updateTableEx@read".
     * Objects.equals treats two nulls as equal.
     */
    public <T> CommandResult<Void> updateTableEx(TableRecord<T> record, T value) throws IOException {
        CommandResult<T> r = readTableEx(record);
        if (!r.isSuccess()) {
            return new CommandResult<>("updateTableEx@read", r.getCode());
        }
        if (Objects.equals(value, r.getData())) {
            return new CommandResult<>("updateTableEx@equals", 0);
        }
        return writeTableEx(record, value);
    }

    public CommandResult<Void> openDoc(Shtrih.DocType type) throws IOException {
        return sendCommand("openDoc", 0x8d, type.getId());
    }

    /**
     * Builds 126 bytes: sixteen 5-byte slots at offsets 0, 5, ..., 75, each written 4 bytes wide
     * so its fifth byte stays zero, then six zero bytes at 80 to 85 and 40 bytes of fitted empty
     * text from 86. Only cash, cardless and the last three slots carry arguments; the eleven slots
     * at offsets 10 to 60 are zero.
     */
    public CommandResult<Void> closeDoc(
            long cash,
            long cardless,
            long prepaid,
            long credit,
            long giftCard) throws IOException {
        byte[] data = new byte[86 + 40];

        ByteUtil.LittleEndianUtil.writeBigEndian(cash, 4, data, 0);
        ByteUtil.LittleEndianUtil.writeBigEndian(cardless, 4, data, 5);
        ByteUtil.LittleEndianUtil.writeBigEndian(0L, 4, data, 10);
        ByteUtil.LittleEndianUtil.writeBigEndian(0L, 4, data, 15);
        ByteUtil.LittleEndianUtil.writeBigEndian(0L, 4, data, 20);
        ByteUtil.LittleEndianUtil.writeBigEndian(0L, 4, data, 25);
        ByteUtil.LittleEndianUtil.writeBigEndian(0L, 4, data, 30);
        ByteUtil.LittleEndianUtil.writeBigEndian(0L, 4, data, 35);
        ByteUtil.LittleEndianUtil.writeBigEndian(0L, 4, data, 40);
        ByteUtil.LittleEndianUtil.writeBigEndian(0L, 4, data, 45);
        ByteUtil.LittleEndianUtil.writeBigEndian(0L, 4, data, 50);
        ByteUtil.LittleEndianUtil.writeBigEndian(0L, 4, data, 55);
        ByteUtil.LittleEndianUtil.writeBigEndian(0L, 4, data, 60);
        ByteUtil.LittleEndianUtil.writeBigEndian(prepaid, 4, data, 65);
        ByteUtil.LittleEndianUtil.writeBigEndian(credit, 4, data, 70);
        ByteUtil.LittleEndianUtil.writeBigEndian(giftCard, 4, data, 75);
        data[80] = 0;
        data[81] = 0;
        data[82] = 0;
        data[83] = 0;
        data[84] = 0;
        data[85] = 0;

        // arraycopy takes exactly 40 bytes, so the fitted text must encode to at least 40 cp1251
        // bytes or the copy throws.
        byte[] userBytes = TextFormat.fit("", 40).getBytes("cp1251");
        System.arraycopy(userBytes, 0, data, 86, 40);

        Response2 rawRes = transport.sendRequest(0x8e, operatorPassword, data, 2000, 5000);
        log.info("RawRes: {}", rawRes);

        return new CommandResult<>("closeDoc", rawRes.getCode(), null);
    }

    public CommandResult<Void> closeDocV2(
            int type,
            long cash,
            long cardless,
            long prepaid,
            long credit,
            long giftCard
    ) throws IOException {
        // Uses closeDoc's 5-byte slot layout for offsets 0 to 75, but in a 112-byte array whose
        // last byte holds type, with bytes 81 to 110 left zero. Then 64 bytes of fitted empty text
        // are appended, making a 176-byte request if fit returns 64 characters.
        byte[] data = new byte[80 + 32];

        ByteUtil.LittleEndianUtil.writeBigEndian(cash, 4, data, 0);
        ByteUtil.LittleEndianUtil.writeBigEndian(cardless, 4, data, 5);
        ByteUtil.LittleEndianUtil.writeBigEndian(0L, 4, data, 10);
        ByteUtil.LittleEndianUtil.writeBigEndian(0L, 4, data, 15);
        ByteUtil.LittleEndianUtil.writeBigEndian(0L, 4, data, 20);
        ByteUtil.LittleEndianUtil.writeBigEndian(0L, 4, data, 25);
        ByteUtil.LittleEndianUtil.writeBigEndian(0L, 4, data, 30);
        ByteUtil.LittleEndianUtil.writeBigEndian(0L, 4, data, 35);
        ByteUtil.LittleEndianUtil.writeBigEndian(0L, 4, data, 40);
        ByteUtil.LittleEndianUtil.writeBigEndian(0L, 4, data, 45);
        ByteUtil.LittleEndianUtil.writeBigEndian(0L, 4, data, 50);
        ByteUtil.LittleEndianUtil.writeBigEndian(0L, 4, data, 55);
        ByteUtil.LittleEndianUtil.writeBigEndian(0L, 4, data, 60);
        ByteUtil.LittleEndianUtil.writeBigEndian(prepaid, 4, data, 65);
        ByteUtil.LittleEndianUtil.writeBigEndian(credit, 4, data, 70);
        ByteUtil.LittleEndianUtil.writeBigEndian(giftCard, 4, data, 75);
        data[80] = 0;
        data[111] = ByteUtil.toByte(type);

        log.info("RawRequest: {}", ByteUtil.toHex(data));

        Response2 rawRes = transport.sendRequest(0xff45, operatorPassword,
                ByteUtil.concat(new byte[][]{data, TextFormat.fit("", 64).getBytes("cp1251")}), 2000, 5000);
        log.info("RawRes: {}", rawRes);

        return new CommandResult<>("closeDocV2", rawRes.getCode(), null);
    }

    /**
     * The request is a 26-byte header followed by the name fitted to 128 characters in cp1251.
     * Count is scaled by 1000 into 6 bytes (count 2 becomes 2000). Price, sum and tax sum take 5
     * bytes each at offsets 7, 12 and 17. Bytes 22 to 25 carry the tax code, a zero, the payment
     * method and the subject type.
     */
    public CommandResult<Void> addOperationV2(Shtrih.OperationType type, FiscalItem item) throws IOException {
        byte[] content = TextFormat.fit(item.getName(), 128).getBytes("cp1251");

        byte[] result = new byte[26 + content.length];

        result[0] = 0x01;
        ByteUtil.LittleEndianUtil.writeBigEndian(item.getCount() * 1000L, 6, result, 1);
        ByteUtil.LittleEndianUtil.writeBigEndian(item.getPrice(), 5, result, 7);
        ByteUtil.LittleEndianUtil.writeBigEndian(item.getSum(), 5, result, 12);
        if (item.getSumTax() == null) {
            // all bits set: tax sum is not given
            ByteUtil.LittleEndianUtil.writeBigEndian(0xffffffffffL, 5, result, 17);
        } else {
            ByteUtil.LittleEndianUtil.writeBigEndian(item.getSumTax().longValue(), 5, result, 17);
        }
        // Tax ids missing from taxCodes fall back to 0x04, the same code id 5 maps to: tax id 6
        // gives 8, while tax id 7 gives 4.
        result[22] = ByteUtil.toByte(taxCodes.getOrDefault(item.getTaxId(), 0x04));
        result[23] = ByteUtil.toByte(0);
        result[24] = ByteUtil.toByte(item.getPaymentMethod());
        result[25] = ByteUtil.toByte(item.getSubjectType());
        System.arraycopy(content, 0, result, 26, content.length);

        return sendCommand("addOperationV2", 0xff46, result);
    }

    public CommandResult<Void> addOperationTlv(byte[] tlvContent) throws IOException {
        return sendCommand("addOperationTlv", 0xff4d, tlvContent);
    }

    /**
     * Text is fitted to 40 columns and sent with op 0x17; chdk sets the 0x40 bit of the flag byte,
     * making it 0x42 instead of 0x02.
     */
    public CommandResult<Void> printText(String text, boolean chdk) throws IOException {
        return printFormatted("print", text, 40, 0x17, chdk);
    }

    /**
     * Bold lines are fitted to 20 columns and sent with op 0x12, always with flag 0x02.
     */
    public CommandResult<Void> printBold(String text) throws IOException {
        return printFormatted("printBold", text, 20, 0x12, false);
    }

    public CommandResult<Void> cut(Shtrih.CutType cutType) throws IOException {
        return sendCommand("cut", 0x25, cutType.getId());
    }

    /**
     * Reads under the admin password. On success it takes bytes 0, 1 and 3 (byte 2 is skipped), an
     * ASCII range at offset 10 and a 4-byte int at offset 26, so the reply must hold at least 30
     * bytes. On failure the data is never indexed and the result holds null.
     */
    public CommandResult<FnState> getFnState() throws IOException {
        Response2 rawRes = transport.sendRequest(0xff01, adminPassword, null);

        byte[] data = rawRes.getData();
        return new CommandResult<>(
                "getFnState",
                rawRes.getCode(), rawRes.isOk() ? new FnState(
                data[0],
                data[1],
                data[3],
                ByteUtil.AsciiUtil.toAsciiRange(data, 10, 16),
                ByteUtil.LittleEndianUtil.readLittleEndianInt(data, 26, 4)
        ) : null);

    }

    /**
     * On success reads two unsigned bytes, a 2-byte int at offset 2 and a year-to-minute timestamp
     * from offsets 8 to 12, with seconds fixed at 0; bytes 4 to 7 are not read.
     */
    public CommandResult<OfdState> getOfdState() throws IOException {
        Response2 rawRes = transport.sendRequest(0xff39, adminPassword, null);

        return new CommandResult<>(
                "getOfdState",
                rawRes.getCode(), rawRes.isOk() ? new OfdState(
                ByteUtil.toUnsignedInt(rawRes.getData()[0]),
                ByteUtil.toUnsignedInt(rawRes.getData()[1]),
                ByteUtil.LittleEndianUtil.readLittleEndianInt(rawRes.getData(), 2, 2),
                buildDateTime(rawRes.getData()[8], rawRes.getData()[9], rawRes.getData()[10], rawRes.getData()[11], rawRes.getData()[12], (byte) 0)
        ) : null);

    }

    /**
     * Uses the same timestamp layout as getOfdState at offsets 8 to 12, after an unsigned byte at
     * 0, a 2-byte int at 1 and a 4-byte int at 3.
     */
    public CommandResult<MarkingQueueState> getMarkingQueueState() throws IOException {
        Response2 rawRes = transport.sendRequest(0xff68, adminPassword, null);

        return new CommandResult<>(
                "getMarkingQueueState",
                rawRes.getCode(), rawRes.isOk() ? new MarkingQueueState(
                ByteUtil.toUnsignedInt(rawRes.getData()[0]),
                ByteUtil.LittleEndianUtil.readLittleEndianInt(rawRes.getData(), 1, 2),
                ByteUtil.LittleEndianUtil.readLittleEndianInt(rawRes.getData(), 3, 4),
                buildDateTime(rawRes.getData()[8], rawRes.getData()[9], rawRes.getData()[10], rawRes.getData()[11], rawRes.getData()[12], (byte) 0),
                ByteUtil.toUnsignedInt(rawRes.getData()[12])
        ) : null);

    }

    /**
     * The first three reply bytes are year, month and day, which buildDate turns into midnight of
     * that date.
     */
    public CommandResult<Date> getFnExpires() throws IOException {
        Response2 rawRes = transport.sendRequest(0xff03, adminPassword, null);
        return new CommandResult<>(
                "getFnExpires",
                rawRes.getCode(), rawRes.isOk() ? buildDate(
                rawRes.getData()[0],
                rawRes.getData()[1],
                rawRes.getData()[2]
        ) : null);
    }

    /**
     * Takes the first 16 bytes, decodes them with the platform default charset and trims
     * surrounding whitespace.
     */
    public CommandResult<String> getFnVersion() throws IOException {
        Response2 rawRes = transport.sendRequest(0xff04, adminPassword, null);
        return new CommandResult<>(
                "getFnVersion",
                rawRes.getCode(), rawRes.isOk() ? new String(copyRange(rawRes.getData(), 0, 16)).trim() : null);
    }

    /**
     * Decodes the whole reply as ASCII, so the reply length sets the string length.
     */
    public CommandResult<String> getFnNum() throws IOException {
        Response2 rawRes = transport.sendRequest(0xff02, adminPassword, null);
        return new CommandResult<>(
                "getFnNum",
                rawRes.getCode(), rawRes.isOk() ? ByteUtil.AsciiUtil.toAscii(rawRes.getData()) : null
        );
    }

    /**
     * Both strings come from ASCII ranges at offsets 17 and 5 and are trimmed. The two single
     * bytes are passed in reverse order, 38 before 37, and the last Requisites argument is always
     * 0.
     */
    public CommandResult<Requisites> getFnRequisites() throws IOException {
        Response2 rawRes = transport.sendRequest(0xff09, adminPassword, null);
        System.out.println(rawRes);

        return new CommandResult<>(
                "getFnRequisites",
                rawRes.getCode(), !rawRes.isOk() ? null :
                new Requisites(
                        ByteUtil.AsciiUtil.toAsciiRange(rawRes.getData(), 17, 20).trim(),
                        ByteUtil.AsciiUtil.toAsciiRange(rawRes.getData(), 5, 12).trim(),
                        ByteUtil.toUnsignedInt(rawRes.getData()[38]),
                        ByteUtil.toUnsignedInt(rawRes.getData()[37]),
                        0
                )
        );
    }

    /**
     * Byte 0 of the reply is skipped; two 2-byte ints are read from offsets 1 and 3.
     */
    public CommandResult<ShiftParams> getShiftParams() throws IOException {
        Response2 rawRes = transport.sendRequest(0xff40, adminPassword, null);
        return new CommandResult<>("getShiftParams", rawRes.getCode(), rawRes.isOk() ? new ShiftParams(
                ByteUtil.LittleEndianUtil.readLittleEndianInt(rawRes.getData(), 1, 2),
                ByteUtil.LittleEndianUtil.readLittleEndianInt(rawRes.getData(), 3, 2)
        ) : null);
    }

    /**
     * The document number goes out as 4 bytes under the admin password; parsing runs only on
     * success.
     */
    public CommandResult<FiscalData> getFiscalData(int docNumber) throws IOException {
        byte[] docNumberData = new byte[4];
        ByteUtil.LittleEndianUtil.writeBigEndian(docNumber, 4, docNumberData, 0);

        Response2 rawRes = transport.sendRequest(0xff0a, adminPassword, docNumberData);
        return new CommandResult<>("getFiscalData", rawRes.getCode(), rawRes.isOk() ? parseFiscalDocument(rawRes) : null);
    }

    /**
     * Accepts only replies whose first byte is 3 and throws IOException otherwise, so another
     * document type surfaces as an exception rather than as a CommandResult code. The timestamp
     * comes from bytes 2 to 6 with seconds 0, the number from 4 bytes at 7, the sign value from 4
     * bytes at 11 and the total from 5 bytes at 16.
     */
    private static FiscalData parseFiscalDocument(Response2 res) throws IOException {
        byte[] data = res.getData();
        if (data[0] != 3) throw new IOException("Wrong document type " + data[0]);

        long sign = ByteUtil.LittleEndianUtil.readLittleEndianLong(data, 11, 4);
        long total = ByteUtil.LittleEndianUtil.readLittleEndianLong(data, 16, 5);
        int number = ByteUtil.LittleEndianUtil.readLittleEndianInt(data, 7, 4);

        return new FiscalData(buildDateTime(data[2], data[3], data[4], data[5], data[6], (byte) 0), number, sign, total);
    }

    /**
     * Polls for up to 30 seconds until the short status reports a sub-mode other than 5; returns
     * false if the sub-mode is still 5 when time runs out.
     */
    public boolean waitForPrinting() throws IOException, CodeException, InterruptedException {
        log.info("Wait for printing");
        boolean res = waitForStatus((s) -> s.getSubMode() != 5, 30_000L);
        log.info("Result: {}", res ? "SUCCESS" : "NOT APPEAR");
        return res;
    }

    /**
     * Reads the short status about every 100 ms until filter accepts it or timeoutMillis has
     * passed since the start. The deadline is checked only before each read, so a read that starts
     * just before it can still succeed, and no final read follows the timeout. A timeout of zero
     * or less returns false without reading. Each status passes through requireSuccess before
     * filter sees it.
     */
    public boolean waitForStatus(ru.torteza.hdw.dev.Filter<Status> filter, long timeoutMillis) throws IOException, CodeException, InterruptedException {
        long start = System.currentTimeMillis();
        while ((System.currentTimeMillis() - start) < timeoutMillis) {
            if (filter.test(getShortStatus().requireSuccess().getData())) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }


    /**
     * Sizes the buffer from text.length() after fitting, which equals the cp1251 byte count
     * because cp1251 encodes each character as one byte. Byte 0 is the flag, 0x02, or 0x42 with
     * chdk.
     */
    private CommandResult<Void> printFormatted(
            String cmd,
            String text,
            int width,
            int op,
            boolean chdk
    ) throws IOException {
        text = TextFormat.fit(text, width);
        byte[] prefix = new byte[1 + text.length()];
        prefix[0] = ByteUtil.toByte(0x02 + (chdk ? 0x40 : 0));
        byte[] contentData = text.getBytes("cp1251");
        System.arraycopy(contentData, 0, prefix, 1, contentData.length);
        return sendCommand(cmd, op, prefix);
    }

    /**
     * Sends no payload: data reaches the transport as null, not as an empty array.
     */
    private CommandResult<Void> sendCommandWithoutData(String cmd, int op) throws IOException {
        return sendCommand(cmd, op, (byte[]) null);
    }

    /**
     * Shared path for commands that only report success: it always uses the operator password and
     * the three-argument sendRequest, and drops any reply data, keeping only the code.
     */
    private CommandResult<Void> sendCommand(String cmd, int op, byte... data) throws IOException {
        Response2 response = transport.sendRequest(op, operatorPassword, data);
        return new CommandResult<>(cmd, response.getCode());
    }

    private static Date buildDate(byte year, byte month, byte day) {
        return buildDateTime(year, month, day, (byte) 0, (byte) 0, (byte) 0);
    }

    /**
     * The bytes hold the year as an offset from 2000 and a 1-based month, which Calendar expects
     * 0-based, hence month - 1. Every field down to milliseconds is overwritten, so nothing of the
     * current time remains. GregorianCalendar is lenient by default, so out-of-range values such
     * as month 13 roll into the next year instead of failing. Any Throwable yields new Date(1),
     * one millisecond after the epoch.
     */
    private static Date buildDateTime(byte year, byte month, byte day,
                                      byte hour, byte minute, byte second) {
        try {
            Calendar calendar = new GregorianCalendar();
            calendar.set(Calendar.YEAR, year + 2000);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTime();
        } catch (Throwable ex) {
            return new Date(1);
        }
    }

    /**
     * Writes the day, the 1-based month and the year modulo 100 as three bytes at offset, the
     * order setDate and confirmDate send.
     */
    private static void writeDate(Date date, byte[] content, int offset) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        content[offset] = ByteUtil.toByte(calendar.get(Calendar.DAY_OF_MONTH));
        content[offset + 1] = ByteUtil.toByte(calendar.get(Calendar.MONTH) + 1);
        content[offset + 2] = ByteUtil.toByte(calendar.get(Calendar.YEAR) % 100);
    }

    /**
     * Reads a 2-byte int at offset and unsigned bytes at offset+2, +3, +7 and +8, skipping +4 to
     * +6. It therefore needs offset + 9 bytes; from getShortStatus (offset 1) that is 10 bytes.
     */
    private static Status parseShortStatus(byte[] data, int offset) {
        return new Status(
                ByteUtil.LittleEndianUtil.readLittleEndianInt(data, offset, 2),
                ByteUtil.toUnsignedInt(data[offset + 2]),
                ByteUtil.toUnsignedInt(data[offset + 3]),
                ByteUtil.toUnsignedInt(data[offset + 7]),
                ByteUtil.toUnsignedInt(data[offset + 8])
        );
    }

    /**
     * Builds the version from two single cp1251 characters joined by a dot, so bytes 0x31 and 0x32
     * give "1.2". The build is a 2-byte int at offset+2, and the date is three two-digit numbers
     * from offset+4 joined by dots.
     */
    private static FirmwareInfo parseFirmwareInfo(byte[] data, int offset) {
        String version;
        try {
            version = new String(data, offset, 1, "cp1251")
                    + "." + new String(data, offset + 1, 1, "cp1251");
        } catch (UnsupportedEncodingException e) {
            version = "n/a";
        }

        int build = ByteUtil.LittleEndianUtil.readLittleEndianInt(data, offset + 2, 2);
        String date = String.format("%02d.%02d.%02d",
                ByteUtil.toUnsignedInt(data[offset + 4]),
                ByteUtil.toUnsignedInt(data[offset + 5]),
                ByteUtil.toUnsignedInt(data[offset + 6])
        );

        return new FirmwareInfo(version, build, date);
    }

    // item tax id -> tax code sent to the device
    private static final Map<Integer, Integer> taxCodes = new HashMap<>();

    static {
        // Each code is a separate bit, 1 through 0x20; ids not listed fall back to 0x04 in
        // addOperationV2.
        taxCodes.put(1, 1);
        taxCodes.put(2, 2);
        taxCodes.put(5, 4);
        taxCodes.put(6, 8);
        taxCodes.put(3, 0x10);
        taxCodes.put(4, 0x20);
    }
}
