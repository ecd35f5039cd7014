/*
 * Builds emulator scanner drivers from properties: it creates an Api from the data and timeout
 * settings and wraps it, with the shared scanner properties, in an EmulatorScanner.
 */
package ru.torteza.hardware.scanner.emulator;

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
     * "emulator" is the type key that ScannerFactoryRegistry uses to find this factory; "dsc" is the
     * category.
     */
    public static final DeviceDescription DESCRIPTION = new DeviceDescription("dsc", "emulator", "Emulator");

    @Override
    public ScannerDriverProvider create(File directory, Properties props) throws ScannerCreatingException {
        // A blank or absent data property gives a null file, so the Api returns its built-in
        // sample.
        String dataProp = props.getProperty("data", "").trim();
        // Defaults to 500 ms; a value such as 1s fails Integer.parseInt and is wrapped as
        // ScannerCreatingException.
        String timeoutProp = props.getProperty("timeout", "500").trim();

        try {
            Api api = new Api(!dataProp.isBlank() ? new File(dataProp) : null, Integer.parseInt(timeoutProp));
            return new EmulatorScanner(DESCRIPTION.getType(), api, getDocScannerProperties(props));
        } catch (NumberFormatException ex) {
            throw new ScannerCreatingException(ex);
        }
    }

    @Override
    public DeviceDescription getDeviceDescription() {
        return DESCRIPTION;
    }

    /**
     * Both this and createChecker return null: the emulator has no search probe and no serial-port
     * checker.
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
