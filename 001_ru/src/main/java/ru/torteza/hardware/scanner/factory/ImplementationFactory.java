/*
 * Contract for a scanner driver factory: ScannerFactoryRegistry finds implementations through
 * ServiceLoader and calls create with the parsed properties and a directory.
 */
package ru.torteza.hardware.scanner.factory;

import java.io.File;
import java.util.Properties;

import ru.torteza.hardware.lookup.DeviceFactory;
import ru.torteza.hardware.scanner.ScannerCreatingException;
import ru.torteza.hardware.scanner.ScannerDriverProvider;

public interface ImplementationFactory extends DeviceFactory {

    ScannerDriverProvider create(File directory, Properties properties)
            throws ScannerCreatingException;
}
