/*
 * Keeps the shared EngyApi link usable. If the channel is closed, init opens it, logs the network
 * address, MAC and params reported by the device, and then pings. Any I/O failure closes the
 * channel, so the next init call starts by reopening it.
 */
package ru.torteza.locker2.engy8;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.locker2.engy8.api.EngyApi;
import ru.torteza.locker2.impl.vc.Connector;

class Engy8Connector implements Connector {
    private static final Logger logger = LoggerFactory.getLogger("ru.torteza.locker2.engy8.Engy8Connector");
    private final EngyApi api;

    public Engy8Connector(EngyApi api) {
        this.api = api;
    }

    @Override
    public void init() {
        try {
            if (!api.isOpen()) {
                logger.info("Try to open connection");
                api.open();
                logger.info("Version: {}", api.getNetworkAddress());
                logger.info("Serial: {}", api.getMacAddress());
                // Calling getParams here also stores the params inside EngyApi, which
                // getCellStatus requires before it can address a cell.
                logger.info("Params: {}", api.getParams());
                logger.info("Success");
            }

            // The ping also runs on an already open channel, so every init call validates the
            // link.
            api.ping();
        } catch (IOException e) {
            logger.error("Error on validate connection", e);
            logger.error("Try to close connection");
            api.close();
            logger.info("Closed");
        }
    }
}
