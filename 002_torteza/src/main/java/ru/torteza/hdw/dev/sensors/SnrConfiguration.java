/*
 * Plain holder for one sensor setup: whether it is active, the driver type name, its port and its
 * options, as read from and written to configuration.
 */
package ru.torteza.hdw.dev.sensors;

import ru.torteza.io.Port;

public class SnrConfiguration {

  private boolean enable;
  private String driver;
  private Port port;
  private SensorOptions options;

  /**
   * When this constructor is used, enable is false and the rest are null; the three-argument
   * constructor sets enable to true.
   */
  public SnrConfiguration() {
  }

  public SnrConfiguration(String driver, Port port, SensorOptions options) {
    this.enable = true;
    this.driver = driver;
    this.port = port;
    this.options = options;
  }

  public SnrConfiguration(boolean enable, String driver, Port port, SensorOptions options) {
    this.enable = enable;
    this.driver = driver;
    this.port = port;
    this.options = options;
  }

  // getters
  public String getDriver() {
    return driver;
  }

  public Port getPort() {
    return port;
  }

  public SensorOptions getOptions() {
    return options;
  }

  public boolean isEnable() {
    return enable;
  }

  @Override
  public String toString() {
    return "SnrConfiguration{" + "enable=" + enable + ", driver=" + driver + ", port=" + port + ", options=" + options + '}';
  }

}
