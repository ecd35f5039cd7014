/*
 * Declares a printer contract that adds connecting, reading device info and state, resetting, and
 * access to the underlying lifecycle object to the basic printing operations.
 */
package ru.torteza.hdw.dev.printer;

import java.io.IOException;

import ru.ralriro.model.hardware.DeviceInfo;
import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.hdw.dev.Lifecycle;

public interface ExtendedPrinterDevice extends PrinterDevice {
    void connect() throws IOException;
    DeviceInfo getDeviceInfo() throws IOException;
    void reset();
    DeviceState getState() throws PrintException, IOException;
    Lifecycle getDevice();
}
