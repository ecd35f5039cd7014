/*
 * Serial device configuration for a card dispenser that also carries its CvdOptions.
 */
package ru.torteza.hdw.dev.cvd;

import ru.torteza.hdw.base.SerialDevConfiguration;
import ru.torteza.io.serial.SerialPort;

public class CvdConfiguration  extends SerialDevConfiguration {
    private final CvdOptions options;

    public CvdConfiguration(boolean enable, String type, SerialPort port, CvdOptions options) {
        super(enable, type, port);
        // Options are mandatory: a null value fails at construction, so getOptions never returns
        // null.
        if (options == null) {
            throw new NullPointerException("CvdOptions is null");
        }
        this.options = options;
    }

    public CvdOptions getOptions() {
        return options;
    }

    @Override
    public String toString() {
        // The text leaves out the enable flag passed to the superclass.
        return "CvdConfiguration{" +
                "type=" + getType() +
                ", port=" + getPort() +
                ", options=" + options +
                '}';
    }
}
