/*
 * Atol5Printer variant that keeps the base behaviour and only overrides createConnection, so the
 * connection it returns is a Kzch5Protocol built from the same port, speed and logger.
 */
package ru.torteza.hardware.kkm.kzch5;

import org.slf4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hdw.dev.printer.kkm.KkmPrtOptions;
import ru.torteza.hdw.proto.atol5.AtolConnection;
import ru.torteza.hdw.proto.atol5.Atol5Printer;

public class Kzch5Device extends Atol5Printer {

    public Kzch5Device(String port, Integer speed, KkmPrtOptions options, DeviceId deviceId, Logger logger) {
        super(port, speed, options, deviceId, logger);
    }

    @Override
    protected AtolConnection createConnection(String port, Integer speed, Logger logger) {
        return new Kzch5Protocol(port, speed, logger);
    }

}
