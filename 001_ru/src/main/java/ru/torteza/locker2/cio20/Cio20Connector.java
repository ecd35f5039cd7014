/*
 * Makes sure a CIO-20 board connection is live. If the board is closed, init opens it, turns input
 * autodetection off and logs its name and serial. It then always reads the output set as a probe.
 * Any I/O failure closes the board, so the next init starts the whole opening sequence again.
 */
package ru.torteza.locker2.cio20;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.locker2.cio20.api.Cio20Board;
import ru.torteza.locker2.impl.vc.Connector;

class Cio20Connector implements Connector {

    private static final Logger LOG = LoggerFactory.getLogger(Cio20Connector.class);

    private final Cio20Board board;

    private final int index;

    public Cio20Connector(Cio20Board board, int index) {
        this.board = board;
        this.index = index;
    }

    @Override
    public void init() {
        try {
            if (!board.isOpen()) {
                LOG.info("Controller {}, try to open port", index);
                board.open();
                board.setAutodetect(false);
                LOG.info("Name: {}", board.getName());
                LOG.info("Serial: {}", board.getSerialNumber());
                LOG.info("Success");
            }
            board.readOutputSet();
        } catch (IOException ex) {
            LOG.error("Controller {}, error on validate connection, close connection", index);
            board.close();
            LOG.info("Closed");
        }
    }

}
