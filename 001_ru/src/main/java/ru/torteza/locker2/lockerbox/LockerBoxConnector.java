/*
 * Keeps the shared Modbus port usable. init opens the port when it is closed, and closes it when
 * it is open but isConnected reports false, so a later init reopens it. Errors are logged and
 * never thrown.
 */
package ru.torteza.locker2.lockerbox;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.locker2.impl.vc.Connector;
import ru.torteza.locker2.lockerbox.modbus.ModbusDevice;

public class LockerBoxConnector implements Connector {
    private static final Logger log = LoggerFactory.getLogger("ru.torteza.locker2.lockerbox.LocketBoxConnector");

    private final ModbusDevice api;

    public LockerBoxConnector(ModbusDevice api) {
        this.api = api;
    }

    @Override
    public void init() {
        try {
            if (!api.isOpen()) {
                log.info("Try to open port");
                api.open();
                log.info("Success");
            } else if(!api.isConnected()) {
                throw new IOException("Connections is not active");
            }
        } catch (IOException ex) {
            log.error("Error on open or validate connection, close port", ex);
            // Closing on any failure, including a failed open, resets the port for the next init.
            api.close();
            log.info("Port closed");
        }
    }
}
