/*
 * Shared helper for scanner factories that turns raw properties into DocScannerProperties:
 * resolution, configuration path, name and position.
 */
package ru.torteza.hardware.scanner.factory;

import java.awt.Dimension;
import java.util.Properties;

import ru.ralriro.model.hardware.DevicePosition;
import ru.torteza.hardware.scanner.ScannerCreatingException;

public abstract class AbstractImplementationFactory implements ImplementationFactory {

    protected DocScannerProperties getDocScannerProperties(Properties props) throws ScannerCreatingException {
        try {
            // Resolution is written as WIDTHxHEIGHT with a lowercase x; 1024x768 gives 1024 by
            // 768, and a non-numeric part such as 1024xabc becomes ScannerCreatingException.
            String[] resolution = props.getProperty("resolution", "640x480").split("x");
            int width = Integer.parseInt(resolution[0]);
            int height = Integer.parseInt(resolution[1]);

            return new DocScannerProperties.DocScannerPropertiesBuilder()
                    .setResolution(new Dimension(width, height))
                    .setConfBundlePath(props.getProperty("configuration.path"))
                    .setName(props.getProperty("name"))
                    .setPosition(getPosition(props))
                    .build();
        } catch (NumberFormatException ex) {
            throw new ScannerCreatingException(ex);
        }
    }

    /**
     * A missing, blank or unrecognised position gives null rather than an error; the value must
     * match a DevicePosition constant name exactly, case included.
     */
    private DevicePosition getPosition(Properties props) {
        String posProp = props.getProperty("position");
        if (posProp != null && !posProp.isBlank()) {
            try {
                return DevicePosition.valueOf(posProp);
            } catch (Throwable t) {
                return null;
            }
        }
        return null;
    }
}
