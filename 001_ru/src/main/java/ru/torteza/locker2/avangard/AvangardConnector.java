/*
 * Prepares the shared Modbus link before controllers use it. A closed port is opened, and a port
 * that is already open must report an active connection. If opening fails, or the open port is not
 * connected, the port is closed so the next init call tries to open it again.
 */
package ru.torteza.locker2.avangard;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.locker2.avangard.modbus.ModbusDevice;
import ru.torteza.locker2.impl.vc.Connector;

public class AvangardConnector implements Connector {
    private static final Logger log = LoggerFactory.getLogger("ru.torteza.locker2.avangard.AvangardConnector");
    private final ModbusDevice api;

    public AvangardConnector(ModbusDevice api) {
        this.api = api;
    }

    @Override
    public void init() {
        try {
            if (!api.isOpen()) {
                log.info("Try to open port");
                api.open();
                log.info("Success");
            } else {
                if (!api.isConnected()) {
                    // Throwing here sends the inactive-connection case into the same close path as
                    // a failed open.
                    throw new IOException("Connections is not active");
                }
            }
        } catch (IOException e) {
            log.error("Error on open or validate connection, close port", e);
            api.close();
            log.info("Port closed");
        }
    }
}
