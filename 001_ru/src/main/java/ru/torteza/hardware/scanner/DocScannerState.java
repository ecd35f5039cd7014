/*
 * Device state bound to device class 70, the same class ScannerDriver uses in its device id.
 */
package ru.torteza.hardware.scanner;

import ru.ralriro.model.hardware.DeviceState;

public class DocScannerState extends DeviceState {
    public DocScannerState(int status) {
        super(70, status);
    }

    public DocScannerState(int status, int errorCode) {
        super(70, status, errorCode);
    }
}
