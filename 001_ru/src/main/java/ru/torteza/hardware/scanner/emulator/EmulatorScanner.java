/*
 * Runs the emulator Api through the shared ScanLoopDriver, adding no behaviour of its own.
 */
package ru.torteza.hardware.scanner.emulator;

import ru.torteza.hardware.scanner.ScanLoopDriver;
import ru.torteza.hardware.scanner.factory.DocScannerProperties;

class EmulatorScanner extends ScanLoopDriver {
    public EmulatorScanner(String deviceType, Api api, DocScannerProperties props) {
        super(deviceType, api, props);
    }
}
