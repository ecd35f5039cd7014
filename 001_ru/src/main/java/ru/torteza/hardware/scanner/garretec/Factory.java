/*
 * Builds the scanner for this device kind: create ignores the path and wraps the properties,
 * converted by the inherited getDocScannerProperties, in a GarreTecScanner labelled with
 * DESCRIPTION's type.
 */
package ru.torteza.hardware.scanner.garretec;

import java.io.File;
import java.util.Properties;

import ru.torteza.hardware.lookup.DeviceChecker;
import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.hardware.scanner.ScannerCreatingException;
import ru.torteza.hardware.scanner.ScannerDriverProvider;
import ru.torteza.hardware.scanner.factory.AbstractImplementationFactory;
import ru.torteza.hardware.search.Probe;
import ru.torteza.io.serial.SerialPort;

public class Factory extends AbstractImplementationFactory {

    /**
     * The same instance is returned by getDeviceDescription, and its getType() value also goes
     * into the DeviceId that GarreTecDriver reports.
     */
    public static final DeviceDescription DESCRIPTION = new DeviceDescription("dsc", "garretec", "GarreTec");

    @Override
    public ScannerDriverProvider create(File path, Properties props) throws ScannerCreatingException {
        return new GarreTecScanner(DESCRIPTION.getType(), getDocScannerProperties(props));
    }

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    /**
     * No search probe and no serial-port checker are provided; both methods hand callers null.
     */
    @Override
    public Probe createSearchable() {
        return null;
    }

    @Override
    public DeviceChecker createChecker(SerialPort port) {
        return null;
    }
}
