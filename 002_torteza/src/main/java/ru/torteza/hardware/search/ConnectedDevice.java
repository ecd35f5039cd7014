/*
 * Record of a device found on a serial port: the port it answered on, its description and an
 * optional identity string, all held in final fields set at construction. Earlier results are
 * passed back into a new search so that the same port retries this device first.
 */
package ru.torteza.hardware.search;

import ru.torteza.hardware.lookup.DeviceDescription;
import ru.torteza.io.serial.SerialPort;

public class ConnectedDevice {

    private final SerialPort port;
    private final DeviceDescription description;
    /**
     * Null unless identity was requested (getInfo) for the search that found the device.
     */
    private final String identity;

    /**
     * Leaves identity null.
     */
    public ConnectedDevice(SerialPort port, DeviceDescription description) {
        this(port, description, null);
    }

    public ConnectedDevice(SerialPort port, DeviceDescription description, String identity) {
        this.port = port;
        this.description = description;
        this.identity = identity;
    }

    public DeviceDescription getDescription() {
        return description;
    }

    public SerialPort getPort() {
        return port;
    }

    public String getIdentity() {
        return identity;
    }

    @Override
    public String toString() {
        return "ConnectedDevice{" + "port=" + port + ", description=" + description + ", identity=" + identity + '}';
    }



}
