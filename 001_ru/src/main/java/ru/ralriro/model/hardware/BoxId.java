/*
 * Immutable identifier of a cash box, made of a device class, a device number and a box number,
 * each checked against a fixed range when built and serialized by Gson under the names given.
 * equals, hashCode and compareTo all use the same three fields, so equal ids also compare as zero.
 * That lets a BoxId serve as a key in a HashMap or a sorted map, as CashCollection does with its
 * content map.
 */
package ru.ralriro.model.hardware;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import proguard.annotation.Keep;

@Keep
public class BoxId implements Serializable, Comparable<BoxId> { 
  private static final long serialVersionUID = 1L;

  /**
   * Named box numbers run from 0 to 8, but the constructor accepts box numbers up to 10, so 9 and
   * 10 have no constant.
   */
  public static final int BOX_0 = 0;
  public static final int BOX_1 = 1;
  public static final int BOX_2 = 2;
  public static final int BOX_3 = 3;
  public static final int BOX_4 = 4;
  public static final int BOX_5 = 5;
  public static final int BOX_6 = 6;
  public static final int BOX_7 = 7;
  public static final int BOX_8 = 8;
    
  @SerializedName("deviceClass")
  private final int deviceClass;
  @SerializedName("deviceNumber")
  private final int deviceNumber;
  @SerializedName("boxNumber")
  private final int boxNumber;

  /**
   * Uses device number 0, so BoxId(5, 2) equals BoxId(5, 0, 2).
   */
  public BoxId(int deviceClass, int boxNumber) {
    this(deviceClass, 0, boxNumber);
  }

  public BoxId(int deviceClass, int deviceNumber, int boxNumber) {
    if (deviceClass < 0 || deviceClass > 200) {
      throw new IllegalArgumentException("Device class must be in range[0..200]");
    }
    if (deviceNumber < 0 || deviceNumber > 5) {
      throw new IllegalArgumentException("Device number must be in range[0..5]");
    }
    if (boxNumber < 0 || boxNumber > 10) {
      throw new IllegalArgumentException("BoxId must be in range 0..10");
    }
    this.deviceClass = deviceClass;
    this.deviceNumber = deviceNumber;
    this.boxNumber = boxNumber;
  }

  public int getDeviceClass() {
    return deviceClass;
  }

  public int getDeviceNumber() {
    return deviceNumber;
  }

  public int getBoxNumber() {
    return boxNumber;
  }

  @Override
  public String toString() {
    return "BoxId{" + deviceClass + ":" + deviceNumber + ":" + boxNumber + "}";
  }

  @Override
  public int hashCode() {
    // Example: BoxId(1, 0, 2) gives 3*31+1 = 94, then 94*31+0 = 2914, then 2914*31+2 = 90336.
    int hash = 3;
    hash = 31 * hash + deviceClass;
    hash = 31 * hash + deviceNumber;
    hash = 31 * hash + boxNumber;
    return hash;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null) {
      return false;
    }
    if (getClass() != o.getClass()) {
      return false;
    }
    final BoxId id = (BoxId) o;
    if (this.deviceClass != id.deviceClass) {
      return false;
    }
    if (this.deviceNumber != id.deviceNumber) {
      return false;
    }
    return this.boxNumber == id.boxNumber;
  }

  /**
   * Orders by device class, then device number, then box number. BoxId(1, 0, 9) sorts before
   * BoxId(1, 1, 0) because the device numbers differ before box numbers are reached; a null
   * argument throws NullPointerException.
   */
  @Override
  public int compareTo(BoxId o) {
    if (this.deviceClass == o.getDeviceClass()) {
      if (this.deviceNumber == o.getDeviceNumber()) {
        if (this.boxNumber == o.getBoxNumber()) {
          return 0;
        } else {
          return Integer.compare(boxNumber, o.getBoxNumber());
        }
      } else {
        return Integer.compare(deviceNumber, o.getDeviceNumber());
      }
    } else {
      return Integer.compare(deviceClass, o.getDeviceClass());
    }
  }
}
