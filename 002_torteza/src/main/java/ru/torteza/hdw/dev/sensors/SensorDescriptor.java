/*
 * Holds a bit mask of the port kinds a sensor supports.
 */
package ru.torteza.hdw.dev.sensors;

public class SensorDescriptor {

  public static final int FEATURE_SERIAL_PORT = 0x00000001;
  public static final int FEATURE_USB_PORT = 0x00000002;
  public static final int FEATURE_LPT_PORT = 0x00000004;

  private final int features;

  public SensorDescriptor(int features) {
    this.features = features;
  }

  public final boolean isFeatureSupport(int feature) {
    // Features 0x3 support serial and USB but not LPT, since 0x3 & 0x4 is 0.
    return (features & feature) > 0;
  }

  public int getFeatures() {
    return this.features;
  }

}
