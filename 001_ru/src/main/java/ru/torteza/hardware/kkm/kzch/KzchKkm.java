/*
 * AtolDriver for the "kzch" device over a SerialChannel built from only the port and the logger.
 */
package ru.torteza.hardware.kkm.kzch;

import org.slf4j.Logger;

import ru.torteza.hdw.proto.atol.AtolDriver;
import ru.torteza.hdw.proto.atol.SerialChannel;
import ru.torteza.io.serial.SerialPort;

public class KzchKkm extends AtolDriver {

    public KzchKkm(SerialPort port, Logger logger) {
        super(new SerialChannel(port, logger), logger);
    }
}
