/*
 * Exposes one board as a VirtualController over the shared Api. Opening lines goes relay by relay
 * through openRelay, while state queries and the health check both read the board's line states.
 * Failures are logged and reported as null or false rather than thrown.
 */
package ru.torteza.locker2.ay;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hdw.timer.TickSnapshot;
import ru.torteza.hdw.timer.Ticker;
import ru.torteza.locker2.ay.api.Api;
import ru.torteza.locker2.impl.vc.VirtualController;

class VoungController implements VirtualController {

    private static final Logger LOG = LoggerFactory.getLogger("ru.torteza.locker2.ay.VoungController");

    private final Api connection;
    private final int boardId;

    public VoungController(Api connection, int board_addr) {
        this.connection = connection;
        this.boardId = board_addr;
    }

    @Override
    public int getId() {
        return boardId;
    }

    @Override
    public Set<Integer> openLines(Set<Integer> lines) {
        LOG.info("Controller: {} , try to open lines: {}", this.boardId, lines);
        try {
            TickSnapshot snapshot = Ticker.snapshot();
            // The loop makes at most three passes, each retrying only lines not yet opened. The
            // 3-second limit is checked only at the start of a pass, so a pass already begun runs
            // to its end.
            Set<Integer> complete = new TreeSet<>();
            //try open lines
            for (int attempt = 0; attempt < 3; attempt++) {
                if (snapshot.hasElapsed(3, TimeUnit.SECONDS)) {
                    // Partial result: lines that opened are returned and the rest are omitted.
                    return complete;
                }
                for (int line: lines) {
                    if (complete.contains(line)) {
                        continue;
                    }
                    LOG.info("    Try open #{}", line);
                    if (connection.openRelay(boardId, line)) {
                        LOG.info("        Success!");
                        complete.add(line);
                    } else {
                        LOG.error("        Error");
                    }
                }
                // Returns as soon as every requested line has opened; otherwise waits 250 ms
                // before the next pass.
                if (complete.containsAll(lines)) {
                    return complete;
                }
                Thread.sleep(250);
            }
            return complete;
        } catch (IOException e) {
            LOG.error("Error on open", e);
            // null, unlike an empty set, marks an I/O failure rather than lines that stayed
            // closed.
            return null;
        } catch (InterruptedException ex) {
            LOG.info("Interrupted");
            Thread.currentThread().interrupt();
            // The interrupt flag is restored and null is returned, as with an I/O failure.
            return null;
        }
    }

    @Override
    public Set<Integer> getOpenedLines() {
        try {
            return connection.readLineStates(boardId);
        } catch (IOException e) {
            LOG.error("Error on get status on board " + boardId, e);
            // null on failure, so callers must tell it apart from an empty set.
            return null;
        }
    }

    @Override
    public void setOpenedLines(Set<Integer> lines) {
        //do nothing
    }

    @Override
    public boolean isWorking() {
        try {
            // The read result is discarded: any reply counts as working, and any IOException as
            // not.
            connection.readLineStates(boardId);
            return true;
        } catch (IOException ex) {
            return false;
        }
    }
}
