/*
 * ShtrihProtocol that passes false as the base's last boolean argument, both for an open
 * SerialPort and for a port name with speed.
 */
package ru.torteza.hardware.kkm.payonline;

import org.slf4j.Logger;

import ru.torteza.hdw.proto.shtrih.ShtrihProtocol;
import ru.torteza.io.serial.SerialPort;

public class PayonlineProtocol extends ShtrihProtocol {

    public PayonlineProtocol(SerialPort port, Logger logger) {
        super(port, logger, false);
    }

    public PayonlineProtocol(String port, int speed, Logger logger) {
        super(port, speed, logger, false);
    }

}
