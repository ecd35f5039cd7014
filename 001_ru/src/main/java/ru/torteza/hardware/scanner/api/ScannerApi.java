/*
 * Defines a scan driver's contract: init opens the device, processJob runs one scan task, getState
 * and getDeviceInfo report status and identity, and close releases it.
 */
package ru.torteza.hardware.scanner.api;

import java.util.function.Consumer;

import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.hardware.scanner.DocScannerState;
import ru.torteza.hardware.scanner.DocScannerTask;
import ru.torteza.hardware.scanner.ScannerInitException;

public interface ScannerApi {
    void init() throws ScannerInitException;
    void close();
    void processJob(DocScannerTask task, Consumer<String> logger);
    DeviceInfo.DeviceInfoBuilder getDeviceInfo() throws ScannerInitException;
    DocScannerState getState();
}
