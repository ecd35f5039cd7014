/*
 * Service interface each device plugin implements, found through ServiceLoader; the keep
 * annotations stop ProGuard from renaming it for that lookup.
 */
package ru.torteza.hardware.lookup;

import proguard.annotation.Keep;
import proguard.annotation.KeepName;

import ru.torteza.hardware.search.Probe;
import ru.torteza.io.serial.SerialPort;

@Keep
@KeepName
public interface DeviceFactory {

    @Keep
    DeviceDescription getDeviceDescription();

    @Keep
    Probe createSearchable();

    @Keep
    DeviceChecker createChecker(SerialPort port);
}
