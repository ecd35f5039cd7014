/*
 * Immutable settings shared by scanner drivers: image resolution, path of a configuration bundle,
 * name and device position. Instances are made through the nested builder, which requires only the
 * resolution; the other three may stay null, as AbstractImplementationFactory leaves them when
 * properties are absent.
 */
package ru.torteza.hardware.scanner.factory;

import java.awt.Dimension;

import ru.ralriro.model.hardware.DevicePosition;

public class DocScannerProperties {
    /**
     * Checked for null only in the builder; the public constructor accepts any value.
     */
    private final Dimension resolution;
    private final String confBundlePath;
    private final String name;
    private final DevicePosition position;

    public DocScannerProperties(Dimension resolution, String confBundlePath, String name, DevicePosition position) {
        this.resolution = resolution;
        this.confBundlePath = confBundlePath;
        this.name = name;
        this.position = position;
    }

    @Override
    public String toString() {
        return "DocScannerProperties(resolution=" + this.getResolution() + ", confBundlePath=" + this.getConfBundlePath() + ", name=" + this.getName() + ", position=" + this.getPosition() + ")";
    }

    public Dimension getResolution() {
        return this.resolution;
    }

    public String getConfBundlePath() {
        return this.confBundlePath;
    }

    public String getName() {
        return this.name;
    }

    public DevicePosition getPosition() {
        return this.position;
    }

    /**
     * Mutable collector of the four settings; each setter returns the builder for chaining, and
     * build can be called repeatedly, each call making a new instance from the current values.
     */
    public static class DocScannerPropertiesBuilder {
        private Dimension resolution;
        private String confBundlePath;
        private String name;
        private DevicePosition position;

        public DocScannerPropertiesBuilder setResolution(Dimension resolution) {
            this.resolution = resolution;
            return this;
        }

        public DocScannerPropertiesBuilder setConfBundlePath(String confBundlePath) {
            this.confBundlePath = confBundlePath;
            return this;
        }

        public DocScannerPropertiesBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public DocScannerPropertiesBuilder setPosition(DevicePosition position) {
            this.position = position;
            return this;
        }

        public DocScannerProperties build() {
            // Resolution is the single required setting; missing it fails with
            // IllegalArgumentException rather than a scanner-specific exception.
            if (resolution == null) {
                throw new IllegalArgumentException("Resolution is null");
            }

            return new DocScannerProperties(resolution, confBundlePath, name, position);
        }
    }
}
