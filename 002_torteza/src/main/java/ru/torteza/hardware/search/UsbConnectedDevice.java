/*
 * Record of a device found on a USB port: its port, its description and an optional identity, all
 * held in final fields set at construction. It has the same shape as ConnectedDevice and is kept
 * in SearchResult's separate USB list.
 */
package ru.torteza.hardware.search;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.io.usb.UsbPort;

public class UsbConnectedDevice {

    private final UsbPort port;
    private final DeviceDescription description;
    /**
     * Null when no identity was supplied.
     */
    private final String identity;

    /**
     * Leaves identity null.
     */
    public UsbConnectedDevice(UsbPort port, DeviceDescription description) {
        this(port, description, null);
    }

    public UsbConnectedDevice(UsbPort port, DeviceDescription description, String identity) {
        this.port = port;
        this.description = description;
        this.identity = identity;
    }

    public DeviceDescription getDescription() {
        return description;
    }

    public UsbPort getPort() {
        return port;
    }

    public String getIdentity() {
        return identity;
    }

    @Override
    public String toString() {
        return "UsbConnectedDevice{" + "port=" + port + ", description=" + description + ", identity=" + identity + '}';
    }

}
