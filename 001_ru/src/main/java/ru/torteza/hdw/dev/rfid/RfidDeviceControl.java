/*
 * Control side of an RFID device; it adds nothing to Device.
 */
package ru.torteza.hdw.dev.rfid;

import ru.torteza.hdw.base.Device;

public interface RfidDeviceControl extends Device {
}
