/*
 * Adapts AtolKkm for this device by forwarding serial or host-and-port construction unchanged; all
 * protocol behaviour comes from AtolKkm.
 */
package ru.torteza.hardware.kkm.kzch3;

import org.slf4j.Logger;

import ru.torteza.hardware.kkm.atol.AtolKkm;
import ru.torteza.io.serial.SerialPort;

public class Kzch3Protocol extends AtolKkm {

    public Kzch3Protocol(SerialPort port, Logger logger) {
        super(port, logger);
    }

    public Kzch3Protocol(String host, int port, Logger logger) {
        super(host, port, logger);
    }
}
