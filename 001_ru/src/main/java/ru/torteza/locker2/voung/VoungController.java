/*
 * Drives one board through a shared BoardApi. Opening lines, reading open lines and health checks
 * each call the board connection. I/O failures become null or false results instead of exceptions.
 * setOpenedLines has no effect here.
 */
package ru.torteza.locker2.voung;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hdw.timer.TickSnapshot;
import ru.torteza.hdw.timer.Ticker;
import ru.torteza.locker2.impl.vc.VirtualController;
import ru.torteza.locker2.voung.connection.BoardApi;

class VoungController implements VirtualController {

	private static final Logger LOG = LoggerFactory.getLogger("ru.torteza.locker2.voung.VoungController");

	private final BoardApi connection;
	private final int boardId;

	public VoungController(BoardApi connection, int boardId) {
		this.connection = connection;
		this.boardId = boardId;
	}

	@Override
	public int getId() {
		return boardId;
	}

	/**
	 * Makes up to three passes, stopping once 3 seconds have passed. A line counts as opened when
	 * openRelay reports true. The result may be a subset. It is null after an IOException or
	 * interrupt.
	 */
	@Override
	public Set<Integer> openLines(Set<Integer> lines) {
		LOG.info("Controller: {} , try to open lines: {}", boardId, lines);
		try {
			// The elapsed time is checked only before each pass, so a pass started just under 3
			// seconds runs to its end.
			TickSnapshot t = Ticker.snapshot();
			Set<Integer> opened = new TreeSet<>();
			for (int j = 0; j < 3 && !t.hasElapsed(3, TimeUnit.SECONDS); j++) {
				for (int idx : lines) {
					// Lines that opened in an earlier pass are skipped, so later passes retry only
					// the failed lines.
					if (opened.contains(idx)) {
						continue;
					}
					LOG.info("    Try open #{}", idx);
					if (connection.openRelay(boardId, idx)) {
						LOG.info("        Success!");
						opened.add(idx);
					} else {
						LOG.error("        Error");
					}
				}
				// Stops early once every requested line has opened. An empty request therefore
				// returns an empty set after one pass.
				if (opened.containsAll(lines)) {
					break;
				}
				Thread.sleep(250);
			}
			return opened;
		} catch (IOException ex) {
			LOG.error("Error on open", ex);
		} catch (InterruptedException ex) {
			LOG.info("Interrupted");
			Thread.currentThread().interrupt();
		}
		return null;
	}

	@Override
	public Set<Integer> getOpenedLines() {
		try {
			// The board's page set is returned as the open lines. Null means the read failed.
			return connection.readPages(boardId);
		} catch (IOException ex) {
			LOG.error("Error on get status on board " + boardId, ex);
		}
		return null;
	}

	@Override
	public void setOpenedLines(Set<Integer> lines) {

	}

	@Override
	public boolean isWorking() {
		try {
			// The read serves only as a probe: its result is discarded, and any IOException means
			// the board is not working.
			connection.readPages(boardId);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

}
