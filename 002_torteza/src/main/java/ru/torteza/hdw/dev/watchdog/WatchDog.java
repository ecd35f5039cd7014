/*
 * Device interface adding one call that requests a modem reset.
 */
package ru.torteza.hdw.dev.watchdog;

import ru.torteza.hdw.base.Device;

public interface WatchDog extends Device {

    void resetModem();
}
