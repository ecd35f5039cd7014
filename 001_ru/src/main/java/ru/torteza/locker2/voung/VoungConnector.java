/*
 * Prepares the shared board connection. It opens the connection if it is closed, then probes the
 * board with readPageSet. An IOException from either step is logged and the connection is closed,
 * not rethrown, so init never fails for I/O errors.
 */
package ru.torteza.locker2.voung;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.locker2.impl.vc.Connector;
import ru.torteza.locker2.voung.connection.BoardApi;

class VoungConnector implements Connector {

	private final static Logger LOG = LoggerFactory.getLogger("ru.torteza.locker2.voung.VoungConnector");

	private final BoardApi connection;
	private final int boardId;

	public VoungConnector(BoardApi c, int id) {
		connection = c;
		boardId = id;
	}

	@Override
	public void init() {
		try {
			if (!connection.isOpen()) {
				LOG.info("Try to open connection");
				connection.open();
				LOG.info("Success");
			}
			// Runs even when the connection was already open, so every init also checks that the
			// board answers.
			connection.readPageSet(boardId, false);
		} catch (IOException ex) {
			LOG.error("Error on validate connection", ex);
			LOG.error("Try to close connection");
			connection.close();
			LOG.info("Closed");
		}
	}

}
