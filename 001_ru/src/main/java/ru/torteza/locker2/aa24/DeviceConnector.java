/*
 * Keeps the shared serial link of the 24-cell locker usable. init opens the port if it is closed,
 * then sends a status query to controller 0 to check the link. An I/O failure during opening or
 * during that query closes the port, so the next init call starts by reopening it.
 */
package ru.torteza.locker2.aa24;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.locker2.aa24.api.Api;
import ru.torteza.locker2.impl.vc.Connector;

class DeviceConnector implements Connector {
    private static final Logger log = LoggerFactory.getLogger("ru.torteza.locker2.aaa.DeviceConnector");
    private final Api api;

    public DeviceConnector(Api api) {
        this.api = api;
    }

    @Override
    public void init() {
        try {
            if (!api.isOpen()) {
                log.info("Try to open connection");
                api.open();
                log.info("Success");
            }
            // проверка связи запросом состояния
            api.getOpenCells(0);
        } catch (IOException e) {
            log.error("Error on validate connection", e);
            log.error("Try to close connection");
            api.close();
            log.info("Closed");
        }
    }
}
