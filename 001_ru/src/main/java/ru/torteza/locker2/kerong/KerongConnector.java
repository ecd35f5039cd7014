/*
 * Checks the shared Kerong link: it opens the port channel if it is closed, then sends a status
 * request to address 0 as a probe. On an IOException it closes the channel again.
 */
package ru.torteza.locker2.kerong;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.locker2.impl.vc.Connector;
import ru.torteza.locker2.kerong.api.KerongApi;

class KerongConnector implements Connector {
    private static final Logger logger = LoggerFactory.getLogger("ru.torteza.locker2.kerong.KerongConnector");
    private final KerongApi api;

    public KerongConnector(KerongApi api) {
        this.api = api;
    }

    @Override
    public void init() {
        try {
            if (!api.isConnected()) {
                logger.info("Try to open connection");
                api.open();
                logger.info("Success");
            }

            api.getStatus(0);
        } catch (IOException e) {
            logger.error("Error on validate connection", e);
            logger.error("Try to close connection");
            // Closing makes api.isConnected false, so each KerongController on this api reports
            // not working until a later init reopens it.
            api.close();
            logger.info("Closed");
        }
    }
}
