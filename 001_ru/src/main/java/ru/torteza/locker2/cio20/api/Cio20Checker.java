/*
 * Keeps the serial port and sens flag for checking a CIO-20 device; the constructor refuses a null
 * port with IllegalArgumentException instead of storing it.
 */
package ru.torteza.locker2.cio20.api;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hardware.lookup.DeviceChecker;
import ru.torteza.io.serial.SerialPort;

class Cio20Checker implements DeviceChecker {

    /**
     * Logger.
     */
    private final Logger LOG = LoggerFactory.getLogger(Cio20Checker.class);

    /**
     * Port to check.
     */
    private final SerialPort port;
    /**
     * Sens or normal board.
     */
    private final boolean sens;


    public Cio20Checker(SerialPort port, boolean sens) {
        if (port == null) throw new IllegalArgumentException("SerialPort is null");
        this.port = port;
        this.sens = sens;
    }


}
