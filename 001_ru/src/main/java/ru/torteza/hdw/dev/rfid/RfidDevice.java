/*
 * Bundles a device's control side, its lifecycle side and its worker threads.
 */
package ru.torteza.hdw.dev.rfid;

import java.util.List;

public interface RfidDevice {

    RfidDeviceControl getControl();

    RfidDeviceBase getInfo();

    List<Thread> getThreads();
}
