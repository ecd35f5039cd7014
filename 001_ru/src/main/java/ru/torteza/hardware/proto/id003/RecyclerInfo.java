/*
 * Holds the device type and box count that Id003Client reads from bytes 1 and 2 of the info reply.
 * toString prints the type in hex.
 */
package ru.torteza.hardware.proto.id003;

public class RecyclerInfo {
  private final int deviceType;
  private final int boxCount;

  public RecyclerInfo(int deviceType, int boxCount) {
    this.deviceType = deviceType;
    this.boxCount = boxCount;
  }

  public int getBoxCount() {
    return boxCount;
  }

  @Override
  public String toString() {
    return "RecyclerInfo{" +
        "deviceType=" + String.format("0x%02x", deviceType) +
        ", boxCount=" + boxCount +
        '}';
  }
}
