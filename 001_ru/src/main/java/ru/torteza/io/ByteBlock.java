package ru.torteza.io;

import java.util.Arrays;

/**
 * Immutable block of bytes: a copy of the array is kept, and a copy is handed out.
 */
public final class ByteBlock {

  private final byte[] bytes;

  public ByteBlock(byte[] bytes) {
    this.bytes = bytes == null ? new byte[0] : bytes.clone();
  }

  public byte[] getBytes() {
    return bytes.clone();
  }

  public int length() {
    return bytes.length;
  }

  public boolean contentEquals(byte[] other) {
    return Arrays.equals(bytes, other);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ByteBlock && Arrays.equals(bytes, ((ByteBlock) o).bytes);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(bytes);
  }

  @Override
  public String toString() {
    return ByteUtil.toHex(bytes);
  }
}
