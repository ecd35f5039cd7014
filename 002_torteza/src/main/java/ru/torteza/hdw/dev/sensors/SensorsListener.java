/*
 * Callback for sensor readings. The constants name the values for door sensors (closed 0, open 1)
 * and shock sensors (none 0, detected 1).
 */
package ru.torteza.hdw.dev.sensors;

public interface SensorsListener {
  
  public static final int EVENT_DOOR_CLOSE = 0;
  public static final int EVENT_DOOR_OPEN = 1;
  
  public static final int EVENT_SHOCK_NO = 0;
  public static final int EVENT_SHOCK_YES = 1;

  /**
   * Вызывается при срабатывании/отпускании контакта
   *
   * @param event
   */
  void onChange(SensorEvent event);
}
