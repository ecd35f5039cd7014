/*
 * Reuses all printing, fiscal and status logic of AtolKzchPrinter and changes only the driver.
 * Both factory methods return a Kzch3Protocol, which makes the network constructor usable, since
 * the base class rejects network connections.
 */
package ru.torteza.hardware.kkm.kzch3;

import org.slf4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hardware.kkm.kzch.AtolKzchPrinter;
import ru.torteza.hdw.dev.printer.kkm.KkmPrtOptions;
import ru.torteza.hdw.proto.atol.AtolDriver;
import ru.torteza.io.serial.SerialPort;

public class Kzch3Printer extends AtolKzchPrinter {

    public Kzch3Printer(SerialPort port, KkmPrtOptions options, DeviceId id, Logger logger) {
        super(port, options, id, logger);
    }

    public Kzch3Printer(String host, Integer port, KkmPrtOptions options, DeviceId id, Logger logger) {
        super(host, port, options, id, logger);
    }

    @Override
    protected AtolDriver createProtocol(SerialPort port, Logger logger) {
        // Called from the superclass constructor before this class's own fields are set, so it
        // uses only its arguments.
        return new Kzch3Protocol(port, logger);
    }

    @Override
    protected AtolDriver createNetworkProtocol(String host, int port, Logger logger) {
        return new Kzch3Protocol(host, port, logger);
    }

}
