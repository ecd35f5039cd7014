/*
 * Holds the recycler's status byte values and refill mode bytes as nested enums.
 */
package ru.torteza.hardware.proto.id003;

public final class JCM {
  public static final class Recycler {
    public static enum Status {
      UNKNOWN(-1),
      UNCONNECTED(0),
      NORMAL(0x10),
      EMPTY(0x11),
      FULL(0x12),
      BUSY(0x1f),
      JAMM(0x40),
      DOOR_OPEN(0x41),
      MOTOR_ERROR(0x42),
      EEPROM_ERROR(0x43),
      PAY_OUT_NOTE_ERROR(0x44),
      RECYCLER_BOX_OPEN(0x45),
      HARDWARE_ERROR(0x4a),;

      final int status;

      Status(int status) {
        this.status = status;
      }

      /**
       * A linear scan over the values. Any id that is not listed maps to UNKNOWN, so the result is
       * never null; -1 matches UNKNOWN itself.
       */
      public static Status getStatusById(int id) {
        for (Status s : values())
          if (id == s.status)
            return s;
        return UNKNOWN;
      }
    }

    enum RefillMode {
      ACCEPT((byte) 0x00), REFILL((byte) 0x01),;
      final byte cmd;

      RefillMode(byte cmd) {
        this.cmd = cmd;
      }
    }
  }
}
