/*
 * Defines the command set for the bill acceptor and its recycler. Each public method builds a
 * parameter block, sends one command through the shared Id003Transport and turns the reply payload
 * into a typed value. Most of them go through the private exchange method, which maps a null
 * transport reply to a ProtocolResult with code -3 and any other reply to code 0 plus the value
 * from a ResponseParser. getStatus, getIdentification, getBootVersion and getSerialNumber call the
 * transport directly instead. Byte 0 of each payload is the byte the transport checks for its
 * special codes, so most decoders read their fields from index 1.
 */
package ru.torteza.hardware.proto.id003;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;

import ru.torteza.hdw.base.ConnectorHolder;
import ru.torteza.io.ByteUtil;
import ru.torteza.io.serial.SerialPort;

public class Id003Client extends ConnectorHolder<Id003Transport> {
  /**
   * A shared two-byte block of zeros, used by enableBillTypes and secure.
   */
  private static final byte[] zeroParams = { 0, 0 };
  private final Map<String, Byte> commandCodes = new HashMap<>();

  public Id003Client(SerialPort port, Logger logger) {
    super(new Id003Transport(port, logger), logger);
  }

  /**
   * Получение данных о текущем статусе купюроприемника.
   *
   * @return текущий статус купюроприемника
   * @throws IOException ошибка при получении статуса
   */
  public Status getStatus() throws IOException {
    byte[] ans = connector.exchangeCommand(0x11);
    // Byte 1 is optional and becomes null when the payload holds only the status byte.
    return new Status(ByteUtil.toUnsignedInt(ans[0]),
        (ans.length > 1) ? Integer.valueOf(ByteUtil.toUnsignedInt(ans[1])) : null);

  }

  public ProtocolResult<List<RecyclerStatus>> getRecyclerStatus()
      throws IOException {
    // Any bit within 0xF0000 being set, as in this code, makes the transport send the long frame
    // form.
    return exchange("getRecyclerStatus", 0xf001A, Parsers.statusParser);
  }

  public ProtocolResult<int[]> getRecyclerNotesId() throws IOException {
    return exchange("getRecyclerNotesId", 0xf0090, new Parsers.NotesIdParser());
  }

  public ProtocolResult<Void> setRecyclerNotesId(NoteEntry n1, NoteEntry n2)
      throws IOException {
    // The block is six bytes: n1's mask in two bytes followed by 1, then n2's mask in two bytes
    // followed by 2.
    byte[] param = new byte[6];
    ByteUtil.LittleEndianUtil.writeBigEndian(n1.getMask(), 2, param, 0);
    param[2] = 1;
    ByteUtil.LittleEndianUtil.writeBigEndian(n2.getMask(), 2, param, 3);
    param[5] = 2;
    return exchange("setRecyclerNotesId", 0xf00D0, param, Parsers.voidParser);
  }

  public ProtocolResult<Void> setRecyclerLevels(int level0, int level1)
      throws IOException {
    byte[] param = new byte[3];
    // level1 fills the first two bytes, and level0 is sent in byte 2 plus one. For example, (0,
    // 10) sends 10 in two bytes followed by 1.
    ByteUtil.LittleEndianUtil.writeBigEndian(level1, 2, param, 0);
    param[2] = ByteUtil.toByte(level0 + 1);
    return exchange("setRecyclerLevels", 0xf00E2, param, Parsers.voidParser);
  }

  public ProtocolResult<int[]> getRecyclerLevels() throws IOException {
    return exchange("getRecyclerLevels", 0xf00A2, Parsers.levelsParser);
  }

  public ProtocolResult<String> getRecyclerFirmware() throws IOException {
    return exchange("getRecyclerFirmware", 0xf0093, Parsers.stringParser);
  }

  public ProtocolResult<RecyclerInfo> getRecyclerInfo() throws IOException {
    // Payload bytes 1 and 2 become the device type and the box count. Index 0 is skipped.
    return exchange("getRecyclerInfo", 0x92, new ResponseParser() {
      public RecyclerInfo toRecyclerInfo(byte[] data) {
        return new RecyclerInfo(ByteUtil.toUnsignedInt(data[1]), ByteUtil.toUnsignedInt(data[2]));
      }

      @Override
      public Object parse(byte[] ans) throws IOException {
        return toRecyclerInfo(ans);
      }
    });
  }

  public ProtocolResult<Void> emergencyStop() throws IOException {
    return exchange("emergencyStop", 0xf004D, null, Parsers.ackParser);
  }

  public ProtocolResult<Void> resetRecycler() throws IOException {
    return exchange("reset", 0x40, null, Parsers.ackParser);
  }

  public ProtocolResult<Void> payout(int... counts) throws IOException {
    // At most two counts are accepted. Each non-zero count is sent as the count byte followed by
    // its 1-based position, so payout(3, 0) sends [3, 1], payout(0, 2) sends [2, 2] and payout()
    // sends an empty block. A negative count is rejected before anything is sent.
    if (counts == null || counts.length > 2)
      throw new IllegalArgumentException("Wrong counts");
    List<Byte> data = new LinkedList<>();
    for (int i = 0; i < counts.length; i++) {
      int c = counts[i];
      if (c < 0)
        throw new IllegalArgumentException("Wrong count: " + c);
      if (c > 0) {
        data.add(ByteUtil.toByte(c));
        data.add(ByteUtil.toByte(i + 1));
      }
    }
    return exchange("payout", 0xf004A, ByteUtil.toPrimitiveArray(data), Parsers.ackParser);
  }

  public void sendInit() throws IOException {
    connector.sendInit();
  }

  /**
   * Получение таблицы купюр.
   *
   * @return таблица купюр
   * @throws IOException ошибка обмена с устройством
   */

  public ProtocolResult<NoteTable> getNoteTable() throws IOException {
    return exchange("getNoteTable", 0x8A, null, new ResponseParser() {
      public NoteTable toNoteTable(byte[] ans) {
        // Each entry takes four bytes after byte 0. Integer division drops a trailing partial
        // entry, so a 10-byte payload yields two entries.
        NoteEntry[] noteTable = new NoteEntry[(ans.length - 1) / 4];
        for (int i = 0; i < noteTable.length; i++) {
          int c = ByteUtil.toUnsignedInt(ans[2 + 4 * i]);
          // Within an entry, byte 1 is the id and byte 2 is looked up with countryName. The value
          // is byte 3 times ten to the power of byte 4. Byte 4 stays signed, so 0x32 with 0x02
          // gives 5000, while 0xFF as the exponent gives a tenth. The mask is 1 << i, which
          // NoteTable uses as a lookup key.
          noteTable[i] = new NoteEntry(ByteUtil.toUnsignedInt(ans[1 + 4 * i]), 1 << i, c,
              CodeNames.countryName(c),
              (int) (ByteUtil.toUnsignedInt(ans[3 + 4 * i]) * Math.pow(10.0, ans[4 + 4 * i])));
        }
        return new NoteTable(noteTable);
      }

      @Override
      public Object parse(byte[] ans) throws IOException {
        return toNoteTable(ans);
      }
    });
  }

  public ProtocolResult<ModelInfo> getIdentification() throws IOException {
    // The text starts at index 1, after the reply code byte.
    String ident = ByteUtil.AsciiUtil.toAsciiFrom(connector.exchangeCommand(0x88), 1);
    return new ProtocolResult<>("identification", parseIdentification(ident));
  }

  static ModelInfo parseIdentification(String value) {
    String country = "";
    String modelNo = "";
    String stackerType = "";
    String interfaceType = "";
    String softwareVersion = "";
    String softwareBuild = "";
    // The split happens at spaces not followed by V or v, so "IF V1.00" stays one field. Only a
    // four-field string is decoded; any other count leaves every field empty. For example,
    // "x(ABC)123-SS IF V1.00 B01 CC" gives country ABC, model 123, stacker SS, interface IF,
    // version 1.00 and build B01. The fourth field is not used.
    String[] fields = value.split(" (?![Vv])");
    if (fields.length == 4) {
      // Captures the three characters in parentheses and what follows them without an optional
      // hyphen. That remainder is cut at its first hyphen into model number and stacker type. If
      // there is no match, all three stay empty.
      Matcher m = Pattern.compile(".*\\((.{3})\\)-?(.*)").matcher(fields[0]);
      if (m.find()) {
        country = m.group(1);
        String[] v = m.group(2).split("-", 2);
        modelNo = v[0];
        if (v.length == 2)
          stackerType = v[1];
      }
      String[] v = fields[1].split(" ?(v|V)");
      if (v.length == 2) {
        interfaceType = v[0];
        softwareVersion = v[1];
      }
      softwareBuild = fields[2];
    }
    // modelCode is always 0 here because it is not read from the reply.
    ModelInfo info = new ModelInfo(0, country, modelNo, stackerType,
        interfaceType, softwareVersion, softwareBuild);
    return info;
  }

  public ProtocolResult<String> getBootVersion() throws IOException {
    byte[] val = connector.exchangeCommand(0x89);
    return new ProtocolResult<>("getBootVersion", ByteUtil.AsciiUtil.toAsciiFrom(val, 1));
  }

  public ProtocolResult<Void> disable() throws IOException {
    // enable and disable share code 0xC3 and differ only in their single parameter byte.
    return exchange("disable", 0xc3, ByteUtil.toBytes(new int[] { 0x01 }), Parsers.voidParser);
  }

  public ProtocolResult<Void> enable() throws IOException {
    return exchange("enable", 0xc3, ByteUtil.toBytes(new int[] { 0x00 }), Parsers.voidParser);
  }

  public ProtocolResult<Void> returnCash() throws IOException {
    // ackParser throws IOException unless the reply is exactly the single byte 0x50.
    return exchange("returnCash", 0x43, null, Parsers.ackParser);
  }

  public ProtocolResult<Void> stackCash() throws IOException {
    return exchange("stackCash", 0x41, null, Parsers.ackParser);
  }

  public ProtocolResult<Void> enableBillTypes() throws IOException {
    return exchange("enableBillTypes", 0xC0, zeroParams, Parsers.voidParser);
  }

  public ProtocolResult<Void> secure() throws IOException {
    return exchange("secure", 0xC1, zeroParams, Parsers.voidParser);
  }

  public ProtocolResult<String> getSerialNumber() throws IOException {
    byte[] val = connector.exchangeCommand(0x91);
    return new ProtocolResult<>("getSerialNumber", ByteUtil.AsciiUtil.toAsciiFrom(val, 1));
  }

  private <T> ProtocolResult<T> exchange(String operation, int code,
                                         ResponseParser<T> parser)
      throws IOException {
    return exchange(operation, code, null, parser);
  }

  private <T> ProtocolResult<T> exchange(String operation, int code,
                                         byte[] param,
                                         ResponseParser<T> parser)
      throws IOException {
    // The parser runs only on a non-null answer, and any IOException it throws reaches the caller
    // unchanged.
    byte[] ans = connector.exchangeCommandWithData(code, param);
    // a missing answer means the device reported that it is busy
    return (ans == null) ? new ProtocolResult<T>(operation,
        -3) : new ProtocolResult<T>(operation,
        0, parser.parse(ans));
  }
}
