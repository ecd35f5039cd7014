/*
 * Creates the scan loop from ScanLoopDriver around a new ArScannerApi, passing the factory's
 * device type and the given scanner properties.
 */
package ru.torteza.hardware.scanner.adaptiverecognition;

import ru.torteza.hardware.scanner.ScanLoopDriver;
import ru.torteza.hardware.scanner.factory.DocScannerProperties;

public class ArDocScanner extends ScanLoopDriver {

    public ArDocScanner(DocScannerProperties properties) {
        super(Factory.DESCRIPTION.getType(), new ArScannerApi(), properties);
    }
}
