/*
 * Immutable settings for one serial device: whether it is enabled, its type, its port and an
 * optional logical name.
 */
package ru.torteza.hdw.base;

import ru.torteza.io.serial.SerialPort;

public class SerialDevConfiguration {

    private final boolean enable;
    private final String type;
    private final SerialPort port;
    private final String logicalName;

    public SerialDevConfiguration(boolean enable, String type, SerialPort port) {
        this(enable, type, port, null);
    }

    public SerialDevConfiguration(boolean enable, String type, SerialPort port, String logicalName) {
        // Only type is required; port and logicalName may be null, and the three-argument
        // constructor leaves logicalName null.
        if (type == null) {
            throw new NullPointerException("Type is null");
        }
        this.enable = enable;
        this.type = type;
        this.port = port;
        this.logicalName = logicalName;
    }

    public String getType() {
        return type;
    }

    public SerialPort getPort() {
        return port;
    }

    public boolean isEnable() {
        return enable;
    }

    public String getLogicalName() {
        return logicalName;
    }

    @Override
    public String toString() {
        // The logical name is left out of the printed form.
        return "SerialDevConfiguration{" + "enable=" + enable + ", type=" + type + ", port=" + port + '}';
    }

}
