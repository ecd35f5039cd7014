/*
 * Plugs a GarreTecDriver, built from the same properties, into the inherited scan loop together
 * with the device type.
 */
package ru.torteza.hardware.scanner.garretec;

import ru.torteza.hardware.scanner.ScanLoopDriver;
import ru.torteza.hardware.scanner.factory.DocScannerProperties;

public class GarreTecScanner extends ScanLoopDriver {

    public GarreTecScanner(String deviceType, DocScannerProperties docScannerProperties) {
        super(deviceType, new GarreTecDriver(docScannerProperties), docScannerProperties);
    }
}
