/*
 * Value object naming a device by class, type string and number, usable as a key because equals
 * and hashCode cover all three fields. It has no natural ordering; DeviceIdComparator supplies
 * one.
 */
package ru.ralriro.model.hardware;

import java.io.Serializable;
import java.util.Objects;

public class DeviceId implements Serializable {
  private static final long serialVersionUID = 1L;
    
  public static final int ID0 = 0;
  public static final int ID1 = 1;
  private final int deviceClass;
  private final int number;
  private final String type;

  /**
   * Number defaults to 0, the value of ID0.
   */
  public DeviceId(int deviceClass, String type) {
    this(deviceClass, type, 0);
  }

  public DeviceId(int deviceClass, String type, int number) {
    this.deviceClass = deviceClass;
    this.type = type;
    this.number = number;
  }

  public int getDeviceClass() {
    return deviceClass;
  }

  public String getType() {
    return type;
  }

  public int getNumber() {
    return number;
  }

  @Override
  public String toString() {
    return "DeviceId{" + "deviceClass=" + deviceClass + ", type='" + type + '\'' + ", number=" + number + '}';
  }

  @Override
  public int hashCode() {
    // Objects.hashCode maps a null type to 0, so DeviceId(1, null, 0) gives 5*97+1 = 486, then
    // 486*97 = 47142, then 47142*97 = 4572774.
    int hash = 5;
    hash = 97 * hash + this.deviceClass;
    hash = 97 * hash + Objects.hashCode(this.type);
    hash = 97 * hash + this.number;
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
    final DeviceId id = (DeviceId) o;
    if (this.deviceClass != id.deviceClass) {
      return false;
    }
    if (this.number != id.number) {
      return false;
    }
    return Objects.equals(this.type, id.type);
  }
}
