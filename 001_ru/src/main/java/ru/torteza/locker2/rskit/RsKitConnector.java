/*
 * Prepares the shared RsKitDevice for the virtual locker. init opens the port when it is closed,
 * and when it is already open checks that the device is ready. An IOException from opening or from
 * a failed check closes the port and is logged rather than rethrown.
 */
package ru.torteza.locker2.rskit;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.locker2.impl.vc.Connector;
import ru.torteza.locker2.rskit.api.RsKitDevice;

// коннектор для VirtualLocker

public class RsKitConnector implements Connector {

    private static final Logger LOG = LoggerFactory.getLogger(RsKitConnector.class.getName());

    private final RsKitDevice api;

    public RsKitConnector(RsKitDevice rsKitApi) {
        this.api = rsKitApi;
    }

    @Override
    public void init() {

        try {
            if (!api.isOpen()) {
                LOG.info("Try to open port");
                api.open();
                LOG.info("Success");
            } else {
                if (!api.isReady()) {
                    // An open but not ready link goes to the same catch block, so the port is
                    // closed and the next init opens it again.
                    throw new IOException("Connections is not active");
                }
            }
        } catch (IOException e) {
            LOG.error("Error on open or validate connection, close port", e);
            api.close();
            LOG.info("Port closed");
        }
    }

}
