/*
 * Marker interface with no methods, returned by DeviceFactory.createChecker for a serial port.
 */
package ru.torteza.hardware.lookup;

public interface DeviceChecker {
}
