/*
 * Per-port callbacks for the start, each probe attempt and the final result; serial tasks pass a
 * null device when nothing is found.
 */
package ru.torteza.hardware.search;

import ru.torteza.hardware.lookup.DeviceDescription;

public interface SearchListener {
    void onBegin(String port);
    void onProgress(String port, DeviceDescription dd, String params);
    void onResult(String port, ConnectedDevice cd);
    void onResult(String port, UsbConnectedDevice cd);
}
