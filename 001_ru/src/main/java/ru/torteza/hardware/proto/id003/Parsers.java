/*
 * Provides ResponseParser implementations that turn a transport payload into a typed value, and
 * shared instances of most of them for Id003Client. Each parse method delegates to a named decode
 * method. Fields are read from fixed offsets, mostly starting at index 1 because byte 0 is the
 * reply code.
 */
package ru.torteza.hardware.proto.id003;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import ru.torteza.io.ByteUtil;

final class Parsers {
  static class AckParser implements ResponseParser<Void> {
    public Void checkAck(byte[] ans) throws IOException {
      // Only a one-byte payload equal to 0x50 passes. Any other reply, a longer one included,
      // throws.
      if (ans.length == 1 && ans[0] == 0x50)
        return null;
      throw new IOException("Wrong answer format: " + ByteUtil.toHex(ans));
    }

    @Override
    public Void parse(byte[] ans) throws IOException {
      return checkAck(ans);
    }
  }

  static class VoidParser implements ResponseParser<Void> {

    /**
     * Ignores the payload and returns null, so any reply content is accepted.
     */
    public Void decodeVoid(byte[] ans) {
      return null;
    }

    @Override
    public Void parse(byte[] ans) throws IOException {
      return decodeVoid(ans);
    }
  }

  static class LevelsParser implements ResponseParser<int[]> {
    /**
     * Reads two 2-byte little-endian values from bytes 1-2 and 3-4, so [x, 0x0A, 0x00, 0x14, 0x00]
     * gives {10, 20}.
     */
    public int[] decodeLevels(byte[] ans) {
      return new int[] { ByteUtil.LittleEndianUtil.readLittleEndianInt(ans, 1, 2),
          ByteUtil.LittleEndianUtil.readLittleEndianInt(ans, 3, 2) };
    }

    @Override
    public int[] parse(byte[] ans) throws IOException {
      return decodeLevels(ans);
    }
  }

  static class NotesIdParser implements ResponseParser<int[]> {
    public int[] decodeNotesId(byte[] ans) {
      // Uses the same layout as LevelsParser: two little-endian values from bytes 1-2 and 3-4.
      return new int[] { ByteUtil.LittleEndianUtil.readLittleEndianInt(ans, 1, 2),
          ByteUtil.LittleEndianUtil.readLittleEndianInt(ans, 3, 2) };
    }

    @Override
    public int[] parse(byte[] ans) throws IOException {
      return decodeNotesId(ans);
    }
  }

  static class IntListParser implements ResponseParser<List<Integer>> {
    public List<Integer> decodeIntList(byte[] ans) {
      List<Integer> info = new LinkedList<>();
      info.add(ByteUtil.LittleEndianUtil.readLittleEndianInt(ans, 1, 2));
      info.add(ByteUtil.LittleEndianUtil.readLittleEndianInt(ans, 3, 2));
      return info;
    }

    @Override
    public List<Integer> parse(byte[] ans) throws IOException {
      return decodeIntList(ans);
    }
  }

  static class StatusListParser implements ResponseParser<List<RecyclerStatus>> {
    public List<RecyclerStatus> decodeStatusList(byte[] data) {
      RecyclerStatus s0 = decodeStatus(0, data);
      // The second status starts at index 3 when the first is NORMAL, because a NORMAL entry is
      // followed by a two-byte table id; otherwise it starts at index 1. For example, [0x10, 0x05,
      // 0x00, 0x11] gives NORMAL with id 5, then EMPTY.
      RecyclerStatus s1 = decodeStatus(s0.getStatus() == JCM.Recycler.Status.NORMAL ? 3 : 1,
          data);
      List<RecyclerStatus> info = new LinkedList<>();
      info.add(s0);
      info.add(s1);
      return info;
    }

    private static RecyclerStatus decodeStatus(int l, byte[] data) {
      JCM.Recycler.Status status = JCM.Recycler.Status.getStatusById(ByteUtil.toUnsignedInt(data[l]));
      // Only NORMAL reads a table id, and every other status gets 0.
      return (status == JCM.Recycler.Status.NORMAL) ? new RecyclerStatus(status,
          ByteUtil.LittleEndianUtil.readLittleEndianInt(data, l + 1, 2)) : new RecyclerStatus(
          status, 0);
    }

    @Override
    public List<RecyclerStatus> parse(byte[] ans) throws IOException {
      return decodeStatusList(ans);
    }
  }

  static class StringParser implements ResponseParser<String> {
    public String decodeString(byte[] data) {
      return ByteUtil.AsciiUtil.toAsciiFrom(data, 1);
    }

    @Override
    public String parse(byte[] ans) throws IOException {
      return decodeString(ans);
    }
  }

  /**
   * These parsers hold no state, so each instance is shared by every caller.
   */
  public static final LevelsParser levelsParser = new LevelsParser();
  public static final IntListParser intListParser = new IntListParser();
  public static final StatusListParser statusParser = new StatusListParser();
  public static final VoidParser voidParser = new VoidParser();
  public static final StringParser stringParser = new StringParser();
  public static final AckParser ackParser = new AckParser();
}
