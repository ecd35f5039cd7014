/*
 * Static byte-array helpers for the port code: hex and BCD text, slicing and joining, unsigned
 * conversion, multi-byte integers and ASCII checks. All spaced hex dumps go through
 * toHexGroupedWith, which puts a token between bytes and a newline every groupLen bytes; the
 * default token is a blank. The integer readers and writers share byteIndex, which maps a loop
 * step to an array index for a ByteOrder. The nested classes only group helpers and hold no state.
 */
package ru.torteza.io;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public final class ByteUtil {
  /**
   * Shared stateless separator used by toHexGroupedBy, so every default hex dump separates bytes
   * with a single blank.
   */
  private static final TokenSource separator = new DefaultSeparator();

  /**
   * Hex text without separators, and BCD conversion where each byte holds two decimal digits
   * written as hex digits.
   */
  public static final class HexUtil {

    /*** Hex-строка без разделителей */
    public static String toHexString(byte... data) {
      if (data == null || data.length == 0)
        return "";
      else
        return toHexRange(data, 0, data.length);
    }

    /***
     * Convert bytes to string with limit
     */
    public static String toHexRange(byte[] data, int offset, int len) {
      if (data == null || data.length == 0) return "";
      if (offset < 0) throw new IllegalArgumentException("Offset must be positive");
      // An offset at or past the end is rejected even when len is 0, while a negative len passes
      // these checks and yields an empty string.
      if (offset >= data.length)
        throw new IllegalArgumentException("The array length is smaller than the offset");
      if (offset + len > data.length)
        throw new IllegalArgumentException("The array length is smaller than the offset and len");

      StringBuilder bld = new StringBuilder();
      for (int i = 0; i < len; i++) {
        // A Byte argument to %x prints unsigned, so (byte) 0xAB becomes ab rather than a negative
        // number.
        String bt = String.format("%02x", data[offset + i]);
        bld.append(bt);
      }
      return bld.toString();
    }

    /**
     * Reads packed BCD by printing the bytes as hex and parsing that text as decimal: {0x12, 0x34}
     * gives "1234" and then 1234; a nibble above 9 makes Long.parseLong throw
     * NumberFormatException.
     */
    public static long parseDecimalLong(byte[] value, int offset, int len) {
      if (value == null)
        throw new IllegalArgumentException("Data is null");
      return Long.parseLong(HexUtil.toHexRange(value, offset, len));
    }

    /**
     * Same BCD decoding into an int; five bytes of 0x99 give ten digits, which exceed
     * Integer.MAX_VALUE and throw NumberFormatException.
     */
    public static int parseDecimalInt(byte[] value, int offset, int len) {
      if (value == null)
        throw new IllegalArgumentException("Data is null");
      return Integer.parseInt(HexUtil.toHexRange(value, offset, len));
    }

    /**
     * Inverse of the BCD readers: 1234 with width 3 pads to "001234" and becomes {0x00, 0x12,
     * 0x34}; width is capped at 10 bytes, 20 digits.
     */
    public static byte[] toBcdBytes(long value, int width) {
      if (value < 0)
        throw new IllegalArgumentException("Wrong number value: " + value);
      if (width < 1 || width > 10)
        throw new IllegalArgumentException("Wrong width value: " + width);

      String bcdStr = String.format("%0" + (width * 2) + "d", value);
      byte[] res = new byte[width];
      for (int i = 0; i < width; ++i) {
        // Each digit pair is parsed as hex so the two decimal digits land in the two nibbles, "12"
        // becoming 0x12.
        int digit = Integer.parseInt(bcdStr.substring(2 * i, 2 * i + 2), 16);
        res[i] = (byte) (digit & 0xff);
      }
      return res;
    }
  }

  /**
   * Tells byteIndex which end of a span to start from; any value other than BigEndian, null
   * included, is handled as little-endian.
   */
  public enum ByteOrder {
    BigEndian, LittleEndian
  }

  /**
   * Null or empty input returns the text null, and a single value prints as at least two lowercase
   * hex digits.
   */
  public static String formatHexInts(int... data) {
    if (data == null || data.length == 0)
      return "null";
    if (data.length == 1)
      return String.format("%02x", data[0]);
    else return "<not ready>";
  }

  public static String formatHexPrefixed(int value) {
    return String.format("0x%02x", value);
  }


  private static class DefaultSeparator implements TokenSource {
    @Override
    public char getToken(int index, int len) {
      return ' ';
    }
  }


  /***
   * Represent a byte array as a series of two-digit hexadecimal
   * numbers with a blank between each number and a newline
   * after every 32 bytes.
   */
  public static String toHex(byte... bytes) {
    if (bytes == null) return "";
    // Dumps the whole array with a blank between bytes and a new line every 32 bytes; null gives
    // an empty string.
    return toHexGroupedBy(bytes, 0, bytes.length, 32);
  }

  public static String toHexWithSeparator(TokenSource tokenSource, byte... bytes) {
    if (bytes == null) return "";
    return toHexGroupedWith(bytes, 0, bytes.length, 32, tokenSource);
  }

  public static String toHexFromList(Collection<Byte> l) {
    if (l == null || l.isEmpty()) return "";
    byte[] arr = toPrimitiveArray(l);
    return toHexGroupedBy(arr, 0, l.size(), 32);
  }

  public static String toHexFrom(final byte[] bytes, int groupLen) {
    if (bytes == null) return "";
    // Here groupLen is the group length, not a byte count. All bytes are printed.
    return toHexGroupedBy(bytes, 0, bytes.length, groupLen);
  }

  public static List<Byte> appendBytes(byte[] src, List<Byte> dst) {
    for (byte b : src) dst.add(b);
    return dst;
  }

  public static String toHexGrouped(byte[] bytes, int offset, int len) {
    return toHexGroupedBy(bytes, offset, len, 32);
  }

  /***
   * Представление массива байт в виде строки
   */
  public static String toHexGroupedBy(final byte[] bytes, int offset, int len, int groupLen) {
    return toHexGroupedWith(bytes, offset, len, groupLen, separator);
  }

  /**
   * Writes the token before every byte but the first, and a newline after that token at each
   * multiple of groupLen: with blanks and groupLen 2, {1, 2, 3} gives 01, blank, 02, blank,
   * newline, 03. groupLen must be positive once len exceeds 1, because i % groupLen divides by it.
   */
  public static String toHexGroupedWith(final byte[] bytes, int offset, int len,
                                        int groupLen, TokenSource ts) {
    if (bytes == null) return "";
    StringBuilder bld = new StringBuilder();
    for (int i = 0; i < len; i++) {
      if (bld.length() > 0)
        bld.append(ts.getToken(i, len));
      if (i > 0) {
        if (i % groupLen == 0) bld.append('\n');
      }
      bld.append(String.format("%02x", bytes[offset + i]));
    }
    return bld.toString();
  }

  public static boolean containsByte(byte[] data, byte value) {
    return containsByteFrom(data, 0, value);
  }

  /**
   * Linear scan from offset to the end; an offset at or beyond the length returns false without
   * reading the array.
   */
  public static boolean containsByteFrom(byte[] data, int offset, byte value) {
    for (int i = offset; i < data.length; i++) {
      if (data[i] == value)
        return true;
    }
    return false;
  }

  /**
   * Only blanks are removed before the test; the rest must be hex digits of even count, so "0a 1"
   * fails with three digits.
   */
  public static boolean isHexString(String s) {
    if (s == null || s.isEmpty()) return false;
    String digits = s.replace(" ", "").trim();
    return digits.matches("[0-9a-fA-F]+") && (digits.length() % 2 == 0);
  }

  /**
   * Drops blanks and newlines, then parses each character pair as one byte: "0A ff" gives {0x0A,
   * (byte) 0xFF}. A trailing odd character is ignored, and a non-hex pair throws
   * NumberFormatException.
   */
  public static byte[] fromHex(String s) {
    s = s.replaceAll(" |\n", "");
    byte[] bytes = new byte[s.length() / 2];
    for (int i = 0; i < s.length() / 2; i++) {
      String hx = s.substring(2 * i, 2 * i + 2);
      bytes[i] = (byte) Integer.parseInt(hx, 16);
    }
    return bytes;
  }

  /**
   * Объединяет несколько массив байт в один
   */
  public static byte[] concat(byte[]... arrays) {
    // The first pass sums lengths so the result is allocated once; null arrays count as zero and
    // are skipped in the copy pass.
    int size = 0;
    for (byte[] a : arrays) size += (a != null) ? a.length : 0;
    byte[] resultBytes = new byte[size];
    int curPos = 0;
    for (byte[] a : arrays) {
      if (a != null) {
        System.arraycopy(a, 0, resultBytes, curPos, a.length);
        curPos += a.length;
      }
    }
    return resultBytes;
  }

  public static byte[] concatCollection(Collection<byte[]> data) {
    return concat(data.toArray(size -> new byte[size][]));
  }

  /***
   * Обертка вокруг используемого метода
   */
  public static ByteBlock wrapSlice(byte[] bytes, int offset, int len) {
    // The ByteBlock gets a new array from copyRange, so later writes to bytes do not reach it.
    return new ByteBlock(copyRange(bytes, offset, len));
  }

  public static byte[] copyFrom(byte[] src, int offset) {
    return copyRange(src, offset, src.length - offset);
  }

  /**
   * A negative length fails at allocation with NegativeArraySizeException; a range past the end
   * makes System.arraycopy throw IndexOutOfBoundsException.
   */
  public static byte[] copyRange(byte[] bytes, int offset, int length) {
    byte[] slice = new byte[length];
    System.arraycopy(bytes, offset, slice, 0, slice.length);
    return slice;
  }

  /**
   * Keeps only the low 8 bits of each int, so 0x1FF and -1 both become (byte) 0xFF.
   */
  public static byte[] toBytes(int... v) {
    if (v.length == 0)
      return new byte[0];
    else if (v.length == 1)
      return new byte[]{truncateToByte(v[0])};
    else {
      byte[] res = new byte[v.length];
      for (int i = 0; i < v.length; i++) res[i] = truncateToByte(v[i]);
      return res;
    }
  }

  public static byte[] collectionToBytes(Collection<Byte> resp) {
    return toPrimitiveArray(resp);
  }

  // return values from 0 to 255
  public static int unsignedAt(byte[] src, int offset) {
    // Widens without sign extension: (byte) 0xFF gives 255, not -1.
    return toUnsignedInt(src[offset]);
  }

  public static int[] toIntArray(byte... v) {
    if (v.length == 0)
      return new int[0];
    else if (v.length == 1)
      return new int[]{toUnsignedInt(v[0])};
    else {
      int[] result = new int[v.length];
      for (int i = 0; i < v.length; i++) {
        result[i] = toUnsignedInt(v[i]);
      }
      return result;
    }
  }

  /**
   * @deprecated Используйте #toUnsignedInt(byte)
   */
  @Deprecated
  public static int toUnsignedIntLegacy(byte b) {
    return b & 0xff;
  }

  public static int toUnsignedInt(byte b) {
    return b & 0xff;
  }

  public static byte truncateToByte(int value) {
    return (byte) (value & 0xff);
  }

  public static byte toByte(int b) {
    return (byte) (b & 0xff);
  }

  public static List<Byte> toList(byte[] src) {
    List<Byte> res = new LinkedList<Byte>();
    for (byte b : src) res.add(b);
    return res;
  }

  public static byte[] toPrimitiveArray(Collection<Byte> data) {
    byte[] resultBytes = new byte[data.size()];
    int i = 0;
    for (Byte b : data) resultBytes[i++] = b;
    return resultBytes;
  }

  //--------------------------------------------------------------------------------------
  //
  // Чтение целочисленного значения с оффсетом
  //
  public static int readInt(byte[] data, int startPos, int len, ByteOrder resultOrder) {
    // Builds the value most significant first from the positions byteIndex picks: {0x01, 0x02}
    // with len 2 reads 258 as BigEndian and 513 as LittleEndian. A 4-byte read whose top byte is
    // 0x80 or more comes out negative.
    checkLength(len, 1, 4);
    int result = 0;
    for (int i = 0; i < len; i++) {
      int curOffset = byteIndex(startPos, len, i, resultOrder);
      result = (result << 8) + toUnsignedInt(data[curOffset]);
    }
    return result;
  }

  //--------------------------------------------------------------------------------------
  //
  // Чтение целочисленного значения с оффсетом
  //
  public static long readLong(byte[] data, int startPos, int len, ByteOrder resultOrder) {
    // Same as readInt for up to 8 bytes; an 8-byte read with a top byte of 0x80 or more is
    // negative.
    checkLength(len, 1, 8);
    long result = 0L;
    for (int i = 0; i < len; i++) {
      int curOffset = byteIndex(startPos, len, i, resultOrder);
      result = (result << 8) + toUnsignedInt(data[curOffset]);
    }
    return result;
  }

  //--------------------------------------------------------------------------------------
  //
  // Копируем все байты из data в res, начиная с offset позиции.
  //
  public static void copyInto(byte[] data, byte[] res, int offset) {
    System.arraycopy(data, 0, res, offset, data.length);
  }


  /**
   * Groups the little-endian readers with writeBigEndian, which stores the least significant byte
   * at the lowest index.
   */
  public static final class LittleEndianUtil {

    /***
     * Чтение целочисленного значения с оффсетом в формате Little Endian
     * src - отдаваймый ответ,
     * offset - начало смещения
     * len - длина в байтах
     */
    public static int readLittleEndianInt(byte[] src, int offset, int len) {
      return readInt(src, offset, len, ByteOrder.LittleEndian);
    }


    /***
     * Чтение целочисленного значения с оффсетом в формате Little Endian
     * offset - начало смещения
     * len - длина в байтах
     */
    public static long readLittleEndianLong(byte[] src, int offset, int len) {
      return readLong(src, offset, len, ByteOrder.LittleEndian);
    }

    /***
     * Конвертация в формат Big Endian
     */
    public static void writeBigEndian(long value, int len, byte[] result, int offset) {
      // With BigEndian, writeBytes puts the low byte at offset and moves upward, so 0x0102 over 2
      // bytes is stored as {0x02, 0x01}; bits above len * 8 are dropped.
      writeBytes(value, len, result, offset, ByteOrder.BigEndian);
    }

    /***
     * Представление целого значения в виде массива байт размером len байтов
     * в формате Big Endian
     */
    public static byte[] toBigEndianBytes(long value, int len) {
      if (len < 1 || len > 8)
        throw new IllegalArgumentException("Length must be in range 1..8");
      byte[] data = new byte[len];
      writeBigEndian(value, len, data, 0);
      return data;
    }
  }

  //--------------------------------------------------------------------------------------
  //
  //  checkLength
  //
  private static void checkLength(int len, int min, int max) {
    if (len < min || len > max)
      throw new IllegalArgumentException("Length must be in range " + min + ".." + max);
  }

  //--------------------------------------------------------------------------------------
  //
  //  byteIndex
  //
  private static int byteIndex(int offset, int len, int i, ByteOrder order) {
    // BigEndian walks forward from offset; otherwise step i maps to the mirror index, so i = 0
    // with len 4 is offset + 3.
    if (order == ByteOrder.BigEndian)
      return offset + i;
    else
      return offset + (len - i - 1);
  }

  //--------------------------------------------------------------------------------------
  //
  //  writeBytes
  //
  private static void writeBytes(long value, int len, byte[] result, int offset, ByteOrder order) {
    // Emits the least significant byte first at byteIndex(i) and shifts right by 8 each step; the
    // shift is arithmetic, so a negative value fills higher bytes with 0xFF.
    for (int i = 0; i < len; i++) {
      int curOffset = byteIndex(offset, len, i, order);
      result[curOffset] = (byte) (value & 0xffL);
      value >>= 8;
    }
  }


  /**
   * Groups the big-endian readers with writeLittleEndian, which stores the most significant byte
   * at the lowest index.
   */
  public static final class BigEndianUtil {

    /*** Конвертация в формат Little Endian */
    public static void writeLittleEndian(long value, int len, byte[] result, int offset) {
      // LittleEndian order makes byteIndex start at the last index, so 0x0102 over 2 bytes is
      // stored as {0x01, 0x02}.
      writeBytes(value, len, result, offset, ByteOrder.LittleEndian);
    }

    /***
     * Представление целого значения в виде массива байт размером len байтов
     * в формате Little Endian
     */
    public static byte[] toLittleEndianBytes(long value, int len) {
      // For example 0x0102 with len 2 returns {0x01, 0x02}; len outside 1..8 is rejected before
      // allocation.
      if (len < 1 || len > 8)
        throw new IllegalArgumentException("Length must be in range 1..8");
      byte[] data = new byte[len];
      writeLittleEndian(value, len, data, 0);
      return data;
    }

    /***
     * Чтение целочисленного значения с оффсетом в формате Big Endian
     * offset - начало смещения
     * len - длина в байтах
     */
    public static long readBigEndianLong(byte[] src, int offset, int len) {
      return readLong(src, offset, len, ByteOrder.BigEndian);
    }

    /***
     * Чтение целочисленного значения с оффсетом в формате Big Endian
     * src - отдаваймый ответ,
     * offset - начало смещения
     * len - длина в байтах
     */
    public static int readBigEndianInt(byte[] src, int offset, int len) {
      return readInt(src, offset, len, ByteOrder.BigEndian);
    }
  }

  public static final class AsciiUtil {
    public static boolean isDigits(byte[] data, int offset, int len) {
      for (int i = 0; i < len; i++) {
        byte b = data[offset + i];
        // The comparison is signed, so bytes 0x80 and above are negative and fail, like any byte
        // outside '0'..'9'.
        if (b < (byte) '0' || b > (byte) '9')
          return false;
      }
      return true;
    }

    public static boolean isAllDigits(byte[] data) {
      return isDigits(data, 0, data.length);
    }

    /**
     * Punctuation and whitespace, CR and LF included, that toAsciiRange keeps besides ASCII
     * letters and digits.
     */
    private static final String charSet = "/-:.,_$%\\()[]<> ;\r\n^=~";

    public static boolean isPrintableChar(char b) {
      if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')) return true;
      return charSet.indexOf(b) >= 0;
    }

    /**
     * <p/>
     * Функция приведения строки из односимвольной кодировки к ASCII.
     * Отдельные байты, не попавшие в ASCII таблицу кодировки,
     * переводятся в знак вопроса ?.
     *
     * @param bytes - массив байтов в кодировке Latin
     * @return текст в кодировке ASCII
     */
    public static String toAscii(byte[] bytes) {
      return toAsciiFrom(bytes, 0);
    }

    /**
     * Функция приведения строки из односимвольной кодировки к ASCII.
     * Отдельные байты, не попавшие в ASCII таблицу кодировки,
     * переводятся в знак вопроса ?.
     */
    public static String toAsciiFrom(byte[] bytes, int offset) {
      return toAsciiRange(bytes, offset, bytes.length - offset);
    }

    /**
     * Cuts trailing zero bytes, then maps each remaining byte to a char and replaces anything
     * unprintable with '?': {0x41, 0xC0, 0x00, 0x00} gives "A?". Zero bytes inside the range stay
     * and print as '?'.
     */
    public static String toAsciiRange(byte[] data, int offset, int len) {
      // An offset equal to data.length with len 0 gives an empty string.
      if (offset > data.length)
        throw new IllegalArgumentException("The array length is smaller than the start index");
      if (offset + len > data.length)
        throw new IllegalArgumentException("The array length is smaller than the start index and len");
      StringBuilder bld = new StringBuilder();
      // убираем нулевые байты в конце, если они есть
      int right = offset + len;
      while (true) {
        if (right > offset && data[right - 1] == 0x0)
          right--;
        else
          break;
      }
      for (int i = offset; i < right; i++) {
        // Casting a negative byte sign-extends to a char of 0xFF80 or above, which isPrintableChar
        // rejects.
        char ch = (char) data[i];
        ch = isPrintableChar(ch) ? ch : '?';
        bld.append(ch);
      }
      return bld.toString();
    }

  }
}
