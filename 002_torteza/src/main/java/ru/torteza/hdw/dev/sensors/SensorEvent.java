/*
 * Immutable snapshot of one sensor reading: the sensor's class, type and id plus the value, built
 * either from raw fields or copied from a Sensor.
 */
package ru.torteza.hdw.dev.sensors;

import ru.torteza.hdw.handling.HdwMsg;

public class SensorEvent {

  private final short deviceClass;
  private final int type;
  private final int id;
  private final int value;

  public SensorEvent(short deviceClass, int type, int id, int value) {
    this.deviceClass = deviceClass;
    this.type = type;
    this.id = id;
    this.value = value;
  }

  public SensorEvent(Sensor snr, int value) {
    this.deviceClass = snr.getDeviceClass();
    this.type = snr.getType();
    this.id = snr.getId();
    this.value = value;
  }

  public short getDeviceClass() {
    return deviceClass;
  }

  public int getType() {
    return type;
  }

  public int getId() {
    return id;
  }

  public int getValue() {
    return value;
  }

  @Override
  public String toString() {
    // The text comes from HdwMsg lookups: the sensor name by type, and the reading by type and
    // value.
    return HdwMsg.getSensor(type) + " #" + id + ": " + HdwMsg.getSensorEvent(type, value);
  }

}
