/*
 * Prepares the shared ledsi port: it opens the port when closed. When the port is already open but
 * the api reports no connection, it closes the port. The same close happens on any IOException
 * from open, so controllers see isOpen false afterwards.
 */
package ru.torteza.locker2.ledsi;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.locker2.impl.vc.Connector;
import ru.torteza.locker2.ledsi.protocol.LedsiApi;

public class LedsiConnector implements Connector {
    private static final Logger logger = LoggerFactory.getLogger("ru.torteza.locker2.ledsi.LedsiConnector");

    private final LedsiApi api;

    public LedsiConnector(LedsiApi api) {
        this.api = api;
    }

    @Override
    public void init() {
        try {
            if (!api.isOpen()) {
                logger.info("Try to open port");
                api.open();
                logger.info("Success");
            } else if (!api.isConnected()) {
                // Thrown only to reach the shared close path in the catch below.
                throw new IOException("Connections is not active");
            }
        } catch (IOException e) {
            logger.error("Error on validate connection");
            api.close();
            logger.info("Closed");
        }
    }
}
