/*
 * ATOL driver with an asynchronous channel that runs over either a serial port or a TCP host and
 * port, depending on the constructor used.
 */
package ru.torteza.hardware.kkm.atol;

import org.slf4j.Logger;

import ru.torteza.hdw.proto.atol.AsyncChannel;
import ru.torteza.hdw.proto.atol.AtolDriver;
import ru.torteza.io.serial.SerialPort;

public class AtolKkm extends AtolDriver {

    public AtolKkm(SerialPort port, Logger logger) {
        super(new AsyncChannel(port, logger), logger);
    }

    public AtolKkm(String host, int port, Logger logger) {
        super(new AsyncChannel(host, port, logger), logger);
    }

}
