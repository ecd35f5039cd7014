/*
 * Turns Inpassa response bytes into typed values. parseFields splits raw bytes into a field map,
 * and the parse methods read that map into OperationResponse, CheckConnResponse or
 * CloseDayResponse. Fields read with a direct new String call are mandatory: new String on a null
 * array throws. Fields read through the get* helpers may be absent and become null.
 * buildCardPaymentResult trims an operation response into a CardPaymentResult and extracts the
 * slip and its check number. parseReceiptTotals sums purchase lines from a slip.
 */
package ru.torteza.pos.inpassa;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.ralriro.currency.Sum;
import ru.ralriro.model.hardware.CardPaymentResult;
import ru.torteza.io.ByteUtil;
import ru.torteza.pos.StringLimits;
import ru.torteza.pos.inpassa.Inpas.FieldType;
import ru.torteza.pos.inpassa.Inpas.OperationCode;
import ru.torteza.pos.inpassa.Inpas.TransactionState;

import static ru.torteza.pos.inpassa.Inpas.FieldType.*;

final class ResponseParser {

  /**
   * Mandatory fields are the sum, currency, host response code, transaction id, operation id,
   * terminal id and merchant id. Direct new String calls decode with the platform default charset,
   * whereas getString decodes with Inpas.CP1251. CRYPTOGRAM is kept as raw bytes.
   */
  static OperationResponse parseOperation(Map<FieldType, byte[]> fields) throws ParseException {
    requireFields(fields);
    return new OperationResponse(
        Long.parseLong(new String(fields.get(OPERATION_SUM))),
        getLong(fields, OPERATION_SUM_ADD),
        Integer.parseInt(new String(fields.get(CURRENCY_CODE))),
        getDate(fields, OPERATION_DATE_HOST),
        getString(fields, PAN),
        getString(fields, AUTH_CODE),
        getString(fields, RRN),
        new String(fields.get(HOST_RESP_CODE)),
        getString(fields, ADD_RESP_DATA),
        getDate(fields, OPERATION_DATE_TERMINAL),
        Integer.parseInt(new String(fields.get(TRANSACTION_ID))),
        OperationCode.valueOf(fields.get(OPERATION_CODE)),
        Long.parseLong(new String(fields.get(OPERATION_ID))),
        new String(fields.get(TERMINAL_ID)),
        new String(fields.get(MERCHANT_ID)),
        TransactionState.valueOf(fields.get(TRANSACTION_STATE)),
        fields.get(CRYPTOGRAM),
        getString(fields, PRINT_DATA),
        getInteger(fields, OPERATION_STATE_TERMINAL),
        getInteger(fields, SLIP_NUMBER)
    );
  }

  /**
   * Terminal id, additional data and print data go through getString here, so a missing one
   * becomes null rather than an exception.
   */
  static CheckConnResponse parseCheckConnection(Map<FieldType, byte[]> fields) {
    requireFields(fields);
    return new CheckConnResponse(
        getString(fields, ADD_RESP_DATA),
        OperationCode.valueOf(fields.get(OPERATION_CODE)),
        getString(fields, TERMINAL_ID),
        TransactionState.valueOf(fields.get(TRANSACTION_STATE)),
        getString(fields, PRINT_DATA)
    );
  }

  /**
   * Host response code, operation id and terminal id are mandatory for a day close. The remaining
   * text fields may be null.
   */
  static CloseDayResponse parseCloseDay(Map<FieldType, byte[]> fields) throws ParseException {
    requireFields(fields);
    return new CloseDayResponse(
        new String(fields.get(HOST_RESP_CODE)),
        getString(fields, ADD_RESP_DATA),
        getDate(fields, OPERATION_DATE_TERMINAL),
        OperationCode.valueOf(fields.get(OPERATION_CODE)),
        Long.parseLong(new String(fields.get(OPERATION_ID))),
        new String(fields.get(TERMINAL_ID)),
        TransactionState.valueOf(fields.get(TRANSACTION_STATE)),
        getString(fields, PRINT_DATA)
    );
  }

  static CardPaymentResult buildCardPaymentResult(Sum sum, OperationResponse response, long duration) {
    // Each text field is cut to the length limit of its StringLimits category before it is stored.
    final String terminalId = StringLimits.truncateText(response.getTerminalId());
    final String pan = StringLimits.truncateLongText(response.getPan());
    final String authCode = StringLimits.truncateMediumText(response.getAuthCode());
    final String rrn = StringLimits.truncateMemo(response.getRrn());
    // A missing terminal date falls back to the current time.
    final Date dateTerminal = response.getDateTerminal() != null
        ? response.getDateTerminal()
        : new Date();
    final String merchantId = StringLimits.truncateLabel(response.getMerchantId());
    String printData = response.getPrintData();
    // the slip ends before the "~0xDA^^" marker
    int index = response.getPrintData().indexOf("~0xDA^^");
    if (index >= 0) {
      printData = printData.substring(0, index);
    }
    // Example: print data "A0xDF^^B~0xDA^^C" is cut at index 8 to "A0xDF^^B", then each "0xDF^^"
    // is removed, giving the slip "AB".
    String slip = printData.replace("0xDF^^", "");
    int checkNumber = parseCheckNumber(slip);
    long durationLimited = StringLimits.clampToIntRange(duration);
    return new CardPaymentResult(sum, terminalId, pan, "", 0, authCode, merchantId, rrn, dateTerminal, checkNumber, slip, durationLimited);
  }

  /**
   * Walks type-length-value records until the data is exhausted. A type byte that
   * FieldType.valueOf maps to null is skipped, but the index still advances by its declared
   * length, which keeps later fields aligned. Example: a type byte followed by 03 00 and three
   * value bytes yields a 3-byte value, and the next record starts 6 bytes later. A repeated type
   * overwrites the earlier value in the EnumMap.
   */
  static Map<FieldType, byte[]> parseFields(byte[] data) {
    if (data == null) {
      throw new IllegalArgumentException("Data is null");
    }
    EnumMap<FieldType, byte[]> fields = new EnumMap<FieldType, byte[]>(FieldType.class);
    int index = 0;
    // each field: 1 byte type, 2 bytes length, then the value
    while (index < data.length) {
      FieldType type = FieldType.valueOf(data[index]);
      int len = ByteUtil.LittleEndianUtil.readLittleEndianInt(data, index + 1, 2);
      if (type != null) {
        fields.put(type, ByteUtil.copyRange(data, index + 3, len));
      }
      index += 3 + len;
    }
    return fields;
  }

  /**
   * Decodes with CP1251 and returns null when the field is absent.
   */
  static String getString(Map<FieldType, byte[]> fields, FieldType type) {
    byte[] data = fields.get(type);
    return data == null ? null : new String(data, Inpas.CP1251);
  }

  /**
   * This helper and getLong use parseInt or parseLong, so an absent field gives null while
   * non-numeric text throws NumberFormatException.
   */
  static Integer getInteger(Map<FieldType, byte[]> fields, FieldType type) {
    byte[] data = fields.get(type);
    return data == null ? null : Integer.parseInt(new String(data));
  }

  static Long getLong(Map<FieldType, byte[]> fields, FieldType type) {
    byte[] data = fields.get(type);
    return data == null ? null : Long.parseLong(new String(data));
  }

  /**
   * A new formatter is created per call, so no formatter state is shared. The field must be a
   * 14-digit year-to-second timestamp, read in the default time zone.
   */
  static Date getDate(Map<FieldType, byte[]> fields, FieldType type) throws ParseException {
    byte[] data = fields.get(type);
    return data == null ? null : new SimpleDateFormat("yyyyMMddHHmmss").parse(new String(data));
  }

  private static void requireFields(Map<FieldType, byte[]> fields) {
    if (fields == null) {
      throw new IllegalArgumentException("Fields is null");
    }
  }

  /**
   * Each match pairs the purchase header and its single-digit count with the nearest following
   * amount; DOTALL lets the gap span lines. Counts and amounts are summed and formatted with a dot
   * and two decimals. Example: matches with counts 1 and 2 and amounts 10.50 and 5.25 give total
   * "3" and total_amount "15.75". A slip with no match yields "0" and "0.00".
   */
  static Map<String, String> parseReceiptTotals(String slip) {
    HashMap<String, String> res = new HashMap<String, String>();
    Pattern pattern = Pattern.compile("ОПЛАТА ПОКУПКИ {8}КОЛ\\.: +(\\d).*?СУММА : +(\\d+\\.\\d{2})", Pattern.DOTALL);
    Matcher matcher = pattern.matcher(slip);
    double sum = 0;
    int count = 0;
    while (matcher.find()) {
      count += Integer.parseInt(matcher.group(1));
      sum += Double.parseDouble(matcher.group(2));
    }
    DecimalFormat decimalFormat = new DecimalFormat("0.00");
    DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
    decimalFormatSymbols.setDecimalSeparator('.');
    decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
    res.put("total", String.valueOf(count));
    res.put("total_amount", decimalFormat.format(sum));
    return res;
  }

  /**
   * Multiline mode anchors ^ at each line, so only a line that begins with the client-check label
   * matches, and the digits after its spaces become the number. Null input, empty input, no match,
   * or digits beyond int range all give 0.
   */
  static int parseCheckNumber(String slip) {
    if (slip==null || slip.isEmpty()){
      return 0;
    }

    Pattern pattern = Pattern.compile("(?m)^(ЧЕК КЛИЕНТА) +(\\d+).*");
    Matcher matcher = pattern.matcher(slip);
    if (matcher.find()){
      try {
        return Integer.parseInt(matcher.group(2));
      }  catch (NumberFormatException e) {
        return 0;
      }

    }
    else {
      return 0;
    }
  }
}
