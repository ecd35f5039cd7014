/*
 * Webcam configuration: the enable flag, driver type and serial port kept by the parent, plus the
 * webcam options. toString includes the options. Nothing here rejects null options.
 */
package ru.torteza.hdw.dev.webcam;

import ru.torteza.hdw.base.SerialDevConfiguration;
import ru.torteza.io.serial.SerialPort;

public class WcmConfiguration extends SerialDevConfiguration {

    private final WcmOptions options;
    
    public WcmConfiguration(boolean enable, String type, SerialPort port, WcmOptions options) {
        super(enable, type, port);
        this.options = options;
    }

    public WcmOptions getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return "WcmConfiguration{" + "type=" + getType() + ",port=" + getPort() +
                ",options="+options + '}';
    }

}
