/*
 * Models one sensor of a device and passes its readings on to registered listeners. A driver calls
 * notifyListeners with each new reading. Depending on the state type, the sensor reports either
 * only changes or every call. Each listener gets its own SensorEvent built from the sensor's
 * class, type and id. Listeners may be added or removed from other threads while a notification
 * loops over them.
 */
package ru.torteza.hdw.dev.sensors;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Sensor {
  public static final int SENSOR_DOOR = 1;
  public static final int SENSOR_SHOCK = 2;
  public static final int SENSOR_TEMPERATURE = 3;

  public static final int STATE_ONE = 1;
  public static final int STATE_MULTI = 2;

  private final short deviceClass;
  private final int sensorType;
  private final int id;
  /**
   * STATE_MULTI reports only changed values, and STATE_ONE reports every call.
   */
  private final int stateType;
  private int lastValue;
  private final Set<SensorsListener> listeners;


  public Sensor(short deviceClass, int sensorType, int id) {
    this.deviceClass = deviceClass;
    this.sensorType = sensorType;
    this.id = id;
    this.stateType = STATE_MULTI;
    // don't blocking concurrent map
    this.listeners = Collections.newSetFromMap(new ConcurrentHashMap<SensorsListener, Boolean>());
  }

  public Sensor(short deviceClass, int sensorType, int id, int statesType) {
    this.deviceClass = deviceClass;
    this.sensorType = sensorType;
    this.id = id;
    this.stateType = statesType;
    // Like the other constructor, listeners are held in a non-blocking concurrent set.
    this.listeners = Collections.newSetFromMap(new ConcurrentHashMap<SensorsListener, Boolean>());
  }

  public short getDeviceClass() {
    return deviceClass;
  }

  public int getType() {
    return sensorType;
  }

  public int getId() {
    return id;
  }

  public void addListener(SensorsListener listener) {
    if (listener == null) {
      throw new NullPointerException("Sensor listener is null");
    }
    listeners.add(listener);
  }

  public void removeListener(SensorsListener listener) {
    if (listener != null) {
      listeners.remove(listener);
    }
  }

  public void notifyListeners(int value) {
    if (listeners != null) {
      // lastValue starts at 0, so on a STATE_MULTI sensor the values 0, 1, 1, 0 give events only
      // for 1 and then for 0.
      if (lastValue != value || stateType == STATE_ONE) {
        lastValue = value;
        for (SensorsListener sl : listeners) {
          sl.onChange(new SensorEvent(this, value));
        }
      }
    }
  }

  @Override
  public String toString() {
    return "Sensor{" + "type=" + sensorType + ", id=" + id + ", lastValue=" + lastValue + ", listeners=" + listeners + '}';
  }

}
