/*
 * High-level client for the fiscal terminal. Each public method sends one command code through a
 * TerminalFaConnection and decodes the payload of a successful reply into a typed value wrapped in
 * TerminalFaResult. A reply with a non-zero status becomes a result that carries only the error
 * code, while transport failures that outlast the retries surface as IOException. Helpers
 * (requestString, requestDate, requestInteger, requestByte, requestVoid) cover the common reply
 * shapes. Static parsers decode dates, printer status, confirmations and receipts.
 */
package ru.torteza.hdw.proto.terminalfa;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.slf4j.Logger;

import ru.torteza.hdw.dev.printer.FiscalItem;
import ru.torteza.hdw.dev.printer.Supplier2;
import ru.torteza.hardware.kkm.tlv.TlvBuilder;
import ru.torteza.hardware.kkm.utils.TextFormat;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;

public class TerminalFaClient {
  private final TerminalFaConnection connection;
  private final Logger logger;

  /**
   * Both dependencies are required. The connection is not opened here; open delegates to it.
   */
  public TerminalFaClient(TerminalFaConnection connection, Logger logger) {
    if (connection == null) {
      throw new IllegalArgumentException("TerminalFaConnector is null");
    }
    if (logger == null) {
      throw new IllegalArgumentException("Logger is null");
    }
    this.connection = connection;
    this.logger = logger;
  }

  public void open() throws IOException {
    connection.open();
  }

  public void close() {
    connection.close();
  }

  /**
   * Serial shortcut with retries on: three attempts and a 10 s timeout.
   */
  public TerminalFaClient(SerialPort port, Logger logger) {
    this(new SerialTerminalFaConnection(port, logger, false), logger);
  }

  /**
   * TCP shortcut; the connection's constructor validates host and port and throws
   * IllegalArgumentException for bad values.
   */
  public TerminalFaClient(String host, int port, Logger logger) {
    this(new TcpTerminalFaConnection(host, port, logger), logger);
  }

  public TerminalFaResult<KkmState> getKkmState() throws IOException {
    final String funcName = "getKkmState";
    // Payload layout: 12 bytes of version text, a 5-byte date-time at 12, the journal flag at 17,
    // the printer status at 18, the compilation flag at 19 and the document number at 20. The
    // highest index read is 20, matching the 21 given to the checker.
    final RawResult result = connection.exchange(0x01, null, new MessageLengthChecker(21));
    if (!result.isSuccess()) {
      return new TerminalFaResult<>(funcName, result.getError());
    }
    // Decoded with the platform default charset and not trimmed.
    final String bootVer = new String(result.getData(), 0, 12);
    final Date date = parseDateTime(result.getData(), 12);
    final boolean isJournalOpened = result.getData()[17] == 0x01;
    // The status byte is used directly as the enum ordinal.
    final TerminalFa.PrinterStatus printerStatus = TerminalFa.PrinterStatus.values()
            [ByteUtil.toUnsignedInt(result.getData()[18])];
    final boolean journalCompilation = result.getData()[19] == 0x01;
    final int docNum = ByteUtil.unsignedAt(result.getData(), 20);
    final KkmState data = new KkmState(bootVer, date, isJournalOpened, printerStatus,
            journalCompilation, docNum);
    return new TerminalFaResult<>(funcName, data);
  }

  public TerminalFaResult<FnState> getFnState() throws IOException {
    final String funcName = "getFnState";
    final RawResult result = connection.exchange(0x08, null, new MessageLengthChecker(30));
    if (!result.isSuccess()) {
      return new TerminalFaResult<>(funcName, result.getError());
    }
    final byte[] data = result.getData();
    final int shiftNum = ByteUtil.toUnsignedInt(data[0]);
    final int docNum = ByteUtil.toUnsignedInt(data[1]);
    // Only bytes 0, 1 and 3 of the reply are decoded.
    final boolean transportMode = data[3] == 0x01;
    final FnState fnState = new FnState(shiftNum, docNum, transportMode);
    return new TerminalFaResult<>(funcName, fnState);
  }

  public TerminalFaResult<String> getFactoryNum() throws IOException {
    // String replies all go through requestString; only the checker, the name and the command code
    // differ.
    return requestString("getFactoryNum", new MessageLengthChecker(12), 0x02);
  }

  public TerminalFaResult<String> getSoftwareRevision() throws IOException {
    return requestString("getSoftwareRevision", new MessageLengthChecker(1, 20), 0x03);
  }

  public TerminalFaResult<String> getConfigurationRevision() throws IOException {
    return requestString("getConfigurationRevision", new MessageLengthChecker(1, 20), 0x0b);
  }

  public TerminalFaResult<String> getModelName() throws IOException {
    return requestString("getModelName", new MessageLengthChecker(1, 20), 0x04);
  }

  public TerminalFaResult<String> getFnFactoryNum() throws IOException {
    return requestString("getFnFactoryNum", new MessageLengthChecker(1, 20), 0x05);
  }

  public TerminalFaResult<String> getFnSoftwareRevision() throws IOException {
    return requestString("getFnSoftwareRevision", new MessageLengthChecker(1, 20), 0x06);
  }

  public TerminalFaResult<Date> getFsExpires() throws IOException {
    // parseDate decodes only the first three bytes of the reply.
    return requestDate("getFsExpires", new MessageLengthChecker(5), 0x07);
  }

  public TerminalFaResult<Requisites> getRequisites() throws IOException {
    final String funcName = "getRequisites";
    final RawResult result = connection.exchange(0x0a, null, new MessageLengthChecker(35));
    if (!result.isSuccess()) {
      return new TerminalFaResult<>(funcName, result.getError());
    }
    // 20 bytes of organisation name (trimmed), then 12 bytes of tax number kept with any padding,
    // then three single-byte codes at 32-34.
    final String org = new String(result.getData(), 0, 20).trim();
    final String inn = new String(result.getData(), 20, 12);
    final int paySign = ByteUtil.toUnsignedInt(result.getData()[32]);
    final int taxation = ByteUtil.toUnsignedInt(result.getData()[33]);
    final int downPayChar = ByteUtil.toUnsignedInt(result.getData()[34]);
    final Requisites requisites = new Requisites(org, inn, paySign, taxation, downPayChar);
    return new TerminalFaResult<>(funcName, requisites);
  }

  public TerminalFaResult<ShiftData> getShiftData() throws IOException {
    final String funcName = "getShiftData";
    final RawResult result = connection.exchange(0x20, null, new MessageLengthChecker(5));
    if (!result.isSuccess()) {
      return new TerminalFaResult<>(funcName, result.getError());
    }
    // A flag at offset 0, then two 2-byte little-endian numbers at offsets 1 and 3.
    final ShiftData shiftData = new ShiftData(
            result.getData()[0] == 0x01,
            ByteUtil.LittleEndianUtil.readLittleEndianInt(result.getData(), 1, 2),
            ByteUtil.LittleEndianUtil.readLittleEndianInt(result.getData(), 3, 2));
    return new TerminalFaResult<>(funcName, shiftData);
  }

  public TerminalFaResult<Void> openShiftBegin(boolean controlByLocalKey) throws IOException {
    // The flag is inverted: local-key control sends 0x00, otherwise 0x01.
    return requestVoid("openShiftBegin", 0x21, ByteUtil.toByte(controlByLocalKey ? 0x00 : 0x01));
  }

  public TerminalFaResult<TerminalFa.PrinterStatus> printQr(String data) throws IOException {
    final String funcName = "printQR";
    // The text is sent as UTF-8, unlike printString, which uses code page 866.
    final RawResult result = connection.exchange(0x63, data.getBytes(StandardCharsets.UTF_8),
            new MessageLengthChecker(0, 1));
    if (!result.isSuccess()) {
      return new TerminalFaResult<>(funcName, result.getError());
    }
    // The status byte is optional in the reply; an empty payload maps to ordinal 0.
    return new TerminalFaResult<>(funcName, (byte) 0x00, parsePrinterStatus(result));
  }

  public TerminalFaResult<TerminalFa.PrinterStatus> printBarcode(TerminalFa.BarcodeType type,
          String data) throws IOException {
    if (type == null) {
      throw new IllegalArgumentException("Type is null");
    }
    final String funcName = "printBarcode";
    // The payload is one type byte followed by the UTF-8 data; a null type is rejected before
    // anything is sent.
    final RawResult result = connection.exchange(0x69,
            ByteUtil.concat(new byte[][] {{type.getValue()}, data.getBytes(StandardCharsets.UTF_8)}),
            new MessageLengthChecker(0, 1));
    if (!result.isSuccess()) {
      return new TerminalFaResult<>(funcName, result.getError());
    }

    return new TerminalFaResult<>(funcName, (byte) 0x00, parsePrinterStatus(result));
  }

  public TerminalFaResult<Integer> getPrintWidth() throws IOException {
    // The width comes back as one unsigned byte, 0-255.
    return requestByte("getPrintWidth", 0xbb);
  }

  public TerminalFaResult<FiscalId> openShiftConfirm() throws IOException {
    final String funcName = "openShiftConfirm";
    final RawResult result = connection.exchange(0x22, null, new MessageLengthChecker(10));
    if (!result.isSuccess()) {
      return new TerminalFaResult<>(funcName, result.getError());
    }
    final FiscalId idOperacija = parseConfirmation(result);
    return new TerminalFaResult<>(funcName, idOperacija);
  }

  public TerminalFaResult<Void> closeShiftBegin(boolean controlByLocalKey) throws IOException {
    return requestVoid("closeShiftBegin", 0x29, ByteUtil.toByte(controlByLocalKey ? 0x00 : 0x01));
  }

  public TerminalFaResult<FiscalId> closeShiftConfirm() throws IOException {
    final String funcName = "closeShiftConfirm";
    final RawResult result = connection.exchange(0x2a, null, new MessageLengthChecker(10));
    if (!result.isSuccess()) {
      return new TerminalFaResult<>(funcName, result.getError());
    }
    final FiscalId idOperacija = parseConfirmation(result);
    return new TerminalFaResult<>(funcName, idOperacija);
  }

  public TerminalFaResult<Void> cancel() throws IOException {
    return requestVoid("cancel", 0x10);
  }

  public TerminalFaResult<Void> openDoc(boolean control) throws IOException {
    // control true sends no payload; false sends the fixed two-byte payload.
    return requestVoid("openDoc", 0x23, control ? null : new byte[] {(byte) 'E', (byte) 0xa0});
  }

  public TerminalFaResult<ReceiptData> closeDoc(TerminalFa.DocType type, long money, String authCode)
          throws IOException {
    final String funcName = "closeDoc";
    // The auth code is capped at 512 characters. Code page 866 is single-byte, so the character
    // count equals the byte count the array is sized for.
    String truncatedAuthCode = TextFormat.truncate(authCode, 0x200);
    // Layout: type at 0, money in 5 bytes at 1..5, auth code from 6 on. An empty code gives a
    // 6-byte request.
    final byte[] request = new byte[6 + truncatedAuthCode.length()];
    request[0] = type.getValue();
    ByteUtil.LittleEndianUtil.writeBigEndian(money, 5, request, 1);
    System.arraycopy(truncatedAuthCode.getBytes("866"), 0, request, 6, truncatedAuthCode.length());
    RawResult result = connection.exchange(0x24, request, new MessageLengthChecker(17));
    if (!result.isSuccess()) {
      return new TerminalFaResult<>(funcName, result.getError());
    }
    // The 17-byte reply is split into fields by parseReceipt.
    final ReceiptData receiptData = parseReceipt(result.getData());
    return new TerminalFaResult<>(funcName, receiptData);
  }

  public TerminalFaResult<Void> calcReportBegin() throws IOException {
    return requestVoid("calcReportBegin", 0x27);
  }

  public TerminalFaResult<FiscalId> calcReportConfirm() throws IOException {
    final String funcName = "calcReportConfirm";
    final RawResult result = connection.exchange(0x28, null, new MessageLengthChecker(15));
    if (!result.isSuccess()) {
      return new TerminalFaResult<>(funcName, result.getError());
    }
    // wrapConfirmation decodes only the first 10 of the reply's bytes.
    return wrapConfirmation(funcName, result);
  }

  public TerminalFaResult<Integer> getOfdQueue() throws IOException {
    // The reply is a 2-byte little-endian count. An explicit empty array acts like the helpers
    // called with no data.
    return requestInteger("getOfdQueue", 0x32, new byte[0]);
  }

  public TerminalFaResult<OfdState> getOfdState() throws IOException {
    final String funcName = "getOfdState";
    final RawResult result = connection.exchange(0x50, null, new MessageLengthChecker(13));
    if (!result.isSuccess()) {
      return new TerminalFaResult<>(funcName, result.getError());
    }

    final byte[] data = result.getData();

    // Three single bytes at offsets 0-2 are decoded out of the 13.
    final OfdState ofdState = new OfdState(ByteUtil.toUnsignedInt(data[0]),
            ByteUtil.toUnsignedInt(data[1]), ByteUtil.toUnsignedInt(data[2]));
    return new TerminalFaResult<>(funcName, ofdState);
  }

  public TerminalFaResult<TerminalFa.PrinterStatus> printString(String text,
          TerminalFa.Alignment alignment, int size) throws IOException {
    final String funcName = "printString";
    // Text is capped at 42 characters. The request is a size byte, an alignment byte, then the
    // text in code page 866.
    final String data = TextFormat.truncate(text, 42);
    final byte[] request = new byte[2 + data.length()];
    request[0] = ByteUtil.toByte(size);
    request[1] = alignment.getValue();
    System.arraycopy(data.getBytes("866"), 0, request, 2, data.length());
    final RawResult result = connection.exchange(0x61, request, new MessageLengthChecker(0, 1));
    if (!result.isSuccess()) {
      return new TerminalFaResult<>(funcName, result.getError());
    }
    // Code 0 plus the optional status byte, the same shape as cut and printQr.
    return new TerminalFaResult<>(funcName, 0, parsePrinterStatus(result));
  }

  public TerminalFaResult<Void> addOperation(FiscalItem fiscalItem) throws IOException {
    // The first request includes the agent tags.
    TerminalFaResult<Void> result = buildOperation(fiscalItem, true);
    // Агентские данные не приняты: повторяем без них
    if (result.getCode() == 0x38) {
      // The first error result is only logged; the caller gets the outcome of the second request,
      // which has no agent tags.
      logger.error("Невозможно пробить агентские данные, ошибка={}", result.getCode());
      return buildOperation(fiscalItem, false);
    } else {
      return result;
    }
  }

  /**
   * Добавление операции
   *
   * @param fiscalItem    Данные операции
   * @param includeAgent  Если флаг равен true, в чек будут добавлены агентские теги, иначе они будут
   *                      проигнорированы
   */
  public TerminalFaResult<Void> buildOperation(FiscalItem fiscalItem, boolean includeAgent) throws IOException {
    // Item tags: name capped at 128 characters, price as a long, quantity as a decimal with 3
    // fractional digits, then three single-byte codes; these are always present.
    TlvBuilder builder = new TlvBuilder().
            addString(1030, fiscalItem.getName(), 128).
            addLong(1079, fiscalItem.getPrice()).
            addDecimal(1023, fiscalItem.getCount(), 3).
            addByte(1199, fiscalItem.getTaxId()).
            addByte(1212, fiscalItem.getSubjectType()).
            addByte(1214, fiscalItem.getPaymentMethod());
    // The tax sum tag is added only when it is set.
    if (fiscalItem.getSumTax() != null) {
      builder.addLong(1200, fiscalItem.getSumTax());
    }
    // Agent tags need both agent data and includeAgent; within them, the supplier block is
    // optional.
    if (fiscalItem.getAgentData() != null && includeAgent) {
      builder.addByte(1222, fiscalItem.getAgentData().getAgentType());
      Supplier2 supplier = fiscalItem.getAgentData().getSupplier();
      if (supplier != null) {
        // The tax number is padded with spaces to 12 characters.
        builder.addPaddedString(1226, supplier.getTaxNumber(), 12, ' ');
        if (supplier.getPhones() != null) {
          // Each phone becomes its own entry under the same tag, capped at 20 characters.
          for (String phone : supplier.getPhones()) {
            builder.addString(1171, phone, 20);
          }
        }
        builder.addString(1225, supplier.getName(), 64);
      }
    }
    // Unlike payment and agent data, which are sent flat, item tags are wrapped in one container
    // tag via toTlv.
    final byte[] operationData = builder.toTlv(1059);
    logger.info("Operation data:\n{}", ByteUtil.toHex(operationData));
    return requestVoid("addOperation", 0x2b, operationData);
  }

  /**
   * Выключить режим приема агентских чеков
   */
  public TerminalFaResult<Void> disableAgentData() throws IOException {
    // A flat TLV holding one byte-valued tag set to 0.
    TlvBuilder builder = new TlvBuilder().addByte(1057, 0x00);
    final byte[] operationData = builder.toByteArray();
    logger.info("Agent data:\n{}", ByteUtil.toHex(operationData));
    return requestVoid("disableAgentData", 0x2c, operationData);
  }

  /**
   * Регистрация суммы оплаты
   *
   * @param paymentType  Тип оплаты
   * @param moneyCash    Сумма оплаты наличными
   * @param moneyCashless Сумма безналичной оплаты
   * @param prepaymentSum Сумма предоплаты (зачет аванса)
   * @param postpaymentSum Сумма постоплаты (в кредит)
   * @param counterOfferSum Сумма встречного предоставления
   * @param text Текст комментария (необязательный)
   */
  public TerminalFaResult<Void> addPaymentData(int paymentType, long moneyCash, long moneyCashless,
                                               long prepaymentSum, long postpaymentSum, long counterOfferSum, String text)
          throws IOException {
    // All five sums must be non-negative; these checks run before anything is built or sent.
    if (moneyCash < 0) {
      throw new IllegalArgumentException("Wrong cash sum: " + moneyCash);
    }
    if (moneyCashless < 0) {
      throw new IllegalArgumentException("Wrong cashless sum: " + moneyCashless);
    }
    if (prepaymentSum < 0) {
      throw new IllegalArgumentException("Wrong pre-payment sum: " + prepaymentSum);
    }
    if (postpaymentSum < 0) {
      throw new IllegalArgumentException("Wrong post-payment sum: " + postpaymentSum);
    }
    if (counterOfferSum < 0) {
      throw new IllegalArgumentException("Wrong netting sum sum: " + counterOfferSum);
    }
    // Cash and cashless go through addLong, the other three sums through addPositiveLong.
    TlvBuilder builder = new TlvBuilder().addByte(1055, paymentType).addLong(1031, moneyCash).
            addLong(1081, moneyCashless).addPositiveLong(1215, prepaymentSum).
            addPositiveLong(1216, postpaymentSum).addPositiveLong(1217, counterOfferSum);
    // The comment is trimmed, sent only when it is non-blank, and capped at 64 characters.
    if (text != null && !text.trim().isEmpty()) {
      builder.addString(1008, text.trim(), 64);
    }
    final byte[] paymentData = builder.toByteArray();
    logger.info("Payment data:\n{}", ByteUtil.toHex(paymentData));
    return requestVoid("addPaymentData", 0x2d, paymentData);
  }

  public TerminalFaResult<TerminalFa.PrinterStatus> cut() throws IOException {
    final String funcName = "cut";
    final RawResult result = connection.exchange(0x62, null, new MessageLengthChecker(0, 1));
    if (!result.isSuccess()) {
      return new TerminalFaResult<>(funcName, result.getError());
    }
    return new TerminalFaResult<>(funcName, 0, parsePrinterStatus(result));
  }

  /**
   * Wraps parseConfirmation's result under the given function name.
   */
  private static TerminalFaResult<FiscalId> wrapConfirmation(String funcName, RawResult result) {
    final FiscalId idOperacija = parseConfirmation(result);
    return new TerminalFaResult<>(funcName, idOperacija);
  }

  /**
   * Maps the optional first data byte to a PrinterStatus ordinal; no byte means ordinal 0.
   */
  private static TerminalFa.PrinterStatus parsePrinterStatus(RawResult result) {
    final byte[] data = result.getData();
    int value = data.length == 0 ? 0 : ByteUtil.toUnsignedInt(data[0]);
    return TerminalFa.PrinterStatus.values()[value];
  }

  /**
   * Reads five bytes from pos: year offset from 2000, month 1-12 (shifted to Calendar's 0-11, so
   * byte 1 becomes 0), day, hour and minute; seconds are zeroed.
   */
  private static Date parseDateTime(byte[] data, int pos) {
    try {
      // The calendar starts at the current time, so fields not set here, such as milliseconds,
      // keep their current values. It is lenient, so out-of-range values roll over instead of
      // throwing.
      final Calendar calendar = new GregorianCalendar();
      calendar.set(Calendar.YEAR, ByteUtil.toUnsignedInt(data[pos]) + 2000);
      calendar.set(Calendar.MONTH, ByteUtil.toUnsignedInt(data[pos + 1]) - 1); // 0-11
      calendar.set(Calendar.DATE, ByteUtil.toUnsignedInt(data[pos + 2]));
      calendar.set(Calendar.HOUR_OF_DAY, ByteUtil.toUnsignedInt(data[pos + 3]));
      calendar.set(Calendar.MINUTE, ByteUtil.toUnsignedInt(data[pos + 4]));
      calendar.set(Calendar.SECOND, 0);
      return calendar.getTime();
    } catch (Throwable t) {
      // Any failure, such as an array that is too short, yields a sentinel 1 ms after the epoch
      // instead of an exception.
      return new Date(1);
    }
  }

  /**
   * Like parseDateTime, but reads only three bytes (year, month, day) and sets the time to
   * midnight.
   */
  private static Date parseDate(byte[] data, int pos) {
    try {
      final Calendar calendar = new GregorianCalendar();
      calendar.set(Calendar.YEAR, ByteUtil.toUnsignedInt(data[pos]) + 2000);
      calendar.set(Calendar.MONTH, ByteUtil.toUnsignedInt(data[pos + 1]) - 1); // 0-11
      calendar.set(Calendar.DATE, ByteUtil.toUnsignedInt(data[pos + 2]));
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      return calendar.getTime();
    } catch (Throwable t) {
      return new Date(1);
    }
  }


  /**
   * The reply is decoded with the platform default charset and trimmed.
   */
  private TerminalFaResult<String> requestString(String funcName, MessageLengthChecker checker,
          int command, byte... data) throws IOException {
    final RawResult result = connection.exchange(command, data, checker);
    if (!result.isSuccess()) {
      return new TerminalFaResult<>(funcName, result.getError());
    }
    return new TerminalFaResult<>(funcName, new String(result.getData()).trim());
  }

  private TerminalFaResult<Date> requestDate(String funcName, MessageLengthChecker checker,
          int command, byte... data) throws IOException {
    final RawResult result = connection.exchange(command, data, checker);
    if (!result.isSuccess()) {
      return new TerminalFaResult<>(funcName, result.getError());
    }
    // The date starts at payload offset 0.
    return new TerminalFaResult<>(funcName, parseDate(result.getData(), 0));
  }

  private TerminalFaResult<Integer> requestInteger(String funcName, int command, byte... data)
          throws IOException {
    final RawResult result = connection.exchange(command, data, new MessageLengthChecker(2));
    if (!result.isSuccess()) {
      return new TerminalFaResult<>(funcName, result.getError());
    }
    // Success code 0 with a 2-byte little-endian value from offset 0.
    return new TerminalFaResult<>(funcName, (byte) 0x00,
            ByteUtil.LittleEndianUtil.readLittleEndianInt(result.getData(), 0, 2));
  }

  private TerminalFaResult<Integer> requestByte(String funcName, int command, byte... data)
          throws IOException {
    final RawResult result = connection.exchange(command, data, new MessageLengthChecker(1));
    if (!result.isSuccess()) {
      return new TerminalFaResult<>(funcName, result.getError());
    }
    return new TerminalFaResult<>(funcName, (byte) 0x00, ByteUtil.toUnsignedInt(result.getData()[0]));
  }

  private TerminalFaResult<Void> requestVoid(String funcName, int command, byte... data)
          throws IOException {
    // Expects an empty payload. The error code is wrapped without checking isSuccess, so callers
    // read the outcome from the code alone.
    final RawResult result = connection.exchange(command, data, new MessageLengthChecker(0));
    return new TerminalFaResult<>(funcName, result.getError());
  }

  /**
   * Reads the first 10 bytes: a 2-byte number at 0 and 4-byte numbers at 2 and 6, all
   * little-endian; the last two pass through Math.abs.
   */
  private static final FiscalId parseConfirmation(RawResult result) {
    return new FiscalId(
            ByteUtil.LittleEndianUtil.readLittleEndianInt(result.getData(), 0, 2),
            Math.abs(ByteUtil.LittleEndianUtil.readLittleEndianInt(result.getData(), 2, 4)),
            Math.abs(ByteUtil.LittleEndianUtil.readLittleEndianInt(result.getData(), 6, 4) * 1l)
                                 );
  }

  /**
   * Reads 17 bytes: a 2-byte value at 0, a 4-byte value at 2, a 4-byte value at 6 as decimal text,
   * five date bytes at 10-14 with a year offset of 2000, and a 2-byte value at 15, which is passed
   * to the constructor first.
   */
  static final ReceiptData parseReceipt(byte[] data) {
    return new ReceiptData(
            ByteUtil.LittleEndianUtil.readLittleEndianInt(data, 15, 2),
            ByteUtil.LittleEndianUtil.readLittleEndianInt(data, 2, 4),
            ByteUtil.LittleEndianUtil.readLittleEndianInt(data, 0, 2),
            Long.toString(ByteUtil.LittleEndianUtil.readLittleEndianLong(data, 6, 4)),
            new DeviceDate(ByteUtil.toUnsignedInt(data[10]) + 2000,
                           ByteUtil.toUnsignedInt(data[11]),
                           ByteUtil.toUnsignedInt(data[12]),
                           ByteUtil.toUnsignedInt(data[13]),
                           ByteUtil.toUnsignedInt(data[14])
            )
    );
  }
}
