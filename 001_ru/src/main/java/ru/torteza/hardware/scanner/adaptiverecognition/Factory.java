/*
 * Plugs the Adaptive Recognition scanner into the factory framework. create ignores the path and
 * builds an ArDocScanner from properties parsed by the base class. getDeviceDescription returns
 * the shared DESCRIPTION, whose type ArDocScanner and ArScannerApi also use for identification.
 * Both createSearchable and createChecker return null, so no search probe or serial-port checker
 * is supplied.
 */
package ru.torteza.hardware.scanner.adaptiverecognition;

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
     * Shared by this factory, ArDocScanner and the device id built in ArScannerApi.init.
     */
    public static final DeviceDescription DESCRIPTION = new DeviceDescription("dsc", "ar", "Adaptive Recognition");

    @Override
    public ScannerDriverProvider create(File path, Properties props) throws ScannerCreatingException {
        return new ArDocScanner(getDocScannerProperties(props));
    }

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    @Override
    public Probe createSearchable() {
        return null;
    }

    @Override
    public DeviceChecker createChecker(SerialPort port) {
        return null;
    }
}
