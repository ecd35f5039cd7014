/*
 * Builds "name, params" text for a serial port, such as the name followed by "9600,8,1," and the
 * parity. A null port gives null.
 */
package ru.torteza.io.util;

import ru.torteza.io.serial.SerialPort;

public class SerialPortFormatter {

    public static String describe(SerialPort port) {
        if (port == null) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        b.append(port.getName()).append(", ").append(port.getParams());
        return b.toString();
    }
}
