/*
 * AtolConnection that differs from its base only by the fixed 0x4C value passed to the base
 * constructor.
 */
package ru.torteza.hardware.kkm.kzch5;

import org.slf4j.Logger;

import ru.torteza.hdw.proto.atol5.AtolConnection;

public class Kzch5Protocol extends AtolConnection {

    public Kzch5Protocol(String portName, Integer speed, Logger logger) {
        super(portName, speed, 0x4C, logger);
    }

}
