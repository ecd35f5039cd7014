/*
 * Watchdog configuration with only the enable flag, driver type and serial port kept by its
 * parent. toString shows type and port.
 */
package ru.torteza.hdw.dev.watchdog;

import ru.torteza.hdw.base.SerialDevConfiguration;
import ru.torteza.io.serial.SerialPort;

public class WdtConfiguration extends SerialDevConfiguration {

    public WdtConfiguration(boolean enable, String type, SerialPort port) {
        super(enable, type, port);
    }

    @Override
    public String toString() {
        return "WdtConfiguration{" + "type=" + getType() + ",port=" + getPort() + '}';
    }

}
