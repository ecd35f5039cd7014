/*
 * Validates the shared Api connection when the controller set calls init. It opens the port if
 * needed, then probes one board by reading its line states. An IOException is logged and answered
 * with a reset of the connection rather than thrown.
 */
package ru.torteza.locker2.ay;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.locker2.ay.api.Api;
import ru.torteza.locker2.impl.vc.Connector;

class VoungConnector implements Connector {

    private static final Logger LOG = LoggerFactory.getLogger("ru.torteza.locker2.ay.VoungConnector");

    private final Api connection;
    private final int boardId;

    public VoungConnector(Api connection, int board_addr) {
        this.connection = connection;
        this.boardId = board_addr;
    }

    @Override
    public void init() {
        try {
            if (!this.connection.isPortOpen()) {
                LOG.info("Try to open connection");
                this.connection.openPort();
                LOG.info("Success");
            }
            // The result is discarded; only a reply without an IOException matters.
            this.connection.readLineStates(this.boardId);
        } catch (IOException e) {
            LOG.error("Error on validate connection", e);
            LOG.error("Try to close connection");
            this.connection.reset();
            LOG.info("Closed");
        }
    }
}
