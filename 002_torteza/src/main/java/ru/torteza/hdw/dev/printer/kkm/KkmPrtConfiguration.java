/*
 * Bundles a printer type string, the serial port and the KkmPrtOptions for one external device.
 * The fields are final and stored as given, without null checks, and toString renders all three
 * for logging.
 */
package ru.torteza.hdw.dev.printer.kkm;

import ru.torteza.io.serial.SerialPort;

/**
 * Конфигурация внешнего принтера.
 */
public class KkmPrtConfiguration {
    private final String type;
    private final SerialPort port;
    private final KkmPrtOptions options;

    public KkmPrtConfiguration(String type, SerialPort channel, KkmPrtOptions options) {
        this.type = type;
        this.port = channel;
        this.options = options;
    }

    public KkmPrtOptions getOptions() {
        return options;
    }

    public String getType() {
        return type;
    }

    public SerialPort getPort() {
        return port;
    }

    @Override
    public String toString() {
        return "KkmPrtConfiguration{" +
                "type='" + type + '\'' +
                ", port=" + port +
                ", options=" + options +
                '}';
    }
}
