/*
 * Lifecycle side of an RFID device; it adds nothing to Lifecycle.
 */
package ru.torteza.hdw.dev.rfid;

import ru.torteza.hdw.dev.Lifecycle;

public interface RfidDeviceBase extends Lifecycle {
}
