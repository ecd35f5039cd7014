/*
 * Base for sensor drivers that run on their own thread. A subclass registers its Sensor objects
 * and implements _run, and run wraps that work with logging and closes the port at the end. The
 * constructor only creates the thread; starting it is left to whoever takes it from getThreads.
 */
package ru.torteza.hdw.dev.sensors;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hdw.base.BaseDevice;
import ru.torteza.io.Port;

public abstract class SensorDriver extends BaseDevice implements Runnable {

  private final ArrayList<Sensor> sensors;
  private final List<Thread> threads;
  private final Port port;
  private final DeviceId deviceId;
  protected Logger log;

  public SensorDriver(DeviceId deviceId, Port port, String baseDrvVersion, Logger log) {
    super(deviceId, baseDrvVersion, log);
    this.port = port;
    this.deviceId = deviceId;
    this.log = log;
    sensors = new ArrayList<Sensor>();
    // One thread, named drv(type), with this driver as its Runnable; it is created here but not
    // started.
    threads = new ArrayList<Thread>(1);
    threads.add(new Thread(this, "drv(" + deviceId.getType() + ")"));
  }

  public ArrayList<Sensor> getSensors() {
    // Returns the live list, not a copy; it is a plain ArrayList with no locking.
    return sensors;
  }

  public List<Thread> getThreads() {
    return threads;
  }

  // for child classes
  protected void registrationSensor(Sensor sensor) {
    if (sensor == null) {
      throw new IllegalArgumentException("Sensor is not set");
    }
    sensors.add(sensor);
  }

  protected boolean unregistrationSensor(Sensor sensor) {
    if (sensor == null) {
      throw new IllegalArgumentException("Sensor is not set");
    }
    // Returns false if the sensor was not registered; removal goes by equals, which Sensor does
    // not override, so by identity.
    return sensors.remove(sensor);
  }

  @Override
  public void run() {
    log.info("Start sensor device driver");
    if (port != null) {
      log.info("Port: " + port.asStr());
    }
    log.info("Driver: " + deviceId.getType() + ", number: " + deviceId.getType());
    try {
      // The port is closed in the finally block below however _run ends.
      _run();
    } catch (InterruptedException ex) {
      // restoring the interrupt of the thread
      Thread.currentThread().interrupt();
    } finally {
      if (port != null) {
        port.close();
      }
    }
    log.info("Stop thread");
  }

  /**
   * Method is performed in thread
   */
  protected abstract void _run() throws InterruptedException;
}
