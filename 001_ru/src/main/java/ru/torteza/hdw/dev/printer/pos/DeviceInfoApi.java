/*
 * Optional identity queries; getDeviceInfo logs each one and records vendor, model with hex id,
 * and firmware.
 */
package ru.torteza.hdw.dev.printer.pos;

import java.io.IOException;

/**
 * Extended device information api
 */
public interface DeviceInfoApi {

    int getDeviceId() throws IOException;

    String getVendor() throws IOException;

    String getModel() throws IOException;

    String getFirmware() throws IOException;

}
