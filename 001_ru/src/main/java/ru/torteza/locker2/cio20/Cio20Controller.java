/*
 * Adapts a Cio20Board to the VirtualController interface. openLines switches each requested relay
 * on and then off through pulseRelays, then polls the board's open-line set until every requested
 * line reports open. This runs for at most three rounds, begun within two seconds. Status reads go
 * straight to the board, and failures are logged and returned as null rather than thrown.
 * setOpenedLines has no effect.
 */
package ru.torteza.locker2.cio20;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hdw.timer.TickSnapshot;
import ru.torteza.hdw.timer.Ticker;
import ru.torteza.locker2.cio20.api.Cio20Board;
import ru.torteza.locker2.impl.vc.VirtualController;

class Cio20Controller implements VirtualController {

    /**
     * Logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(Cio20Controller.class);
    /**
     * Board connection.
     */
    private final Cio20Board board;
    /**
     * Controller id.
     */
    private final int index;

    public Cio20Controller(Cio20Board board, int index) {
        this.board = board;
        this.index = index;
    }

    @Override
    public int getId() {
        return index;
    }

    @Override
    public Set<Integer> openLines(Set<Integer> lines) {
        LOG.info("Controller: {} , try to open lines: {}", index, lines);
        try {
            TickSnapshot clock = Ticker.snapshot();
            Set<Integer> result = new TreeSet<>();
            // The two-second limit is checked only before each round, so a round already started
            // may run past it. Example: for {2, 5}, if round one sees only 2 open, round two
            // pulses only 5.
            for (int i = 0; i < 3 && !clock.hasElapsed(2000L, TimeUnit.MILLISECONDS); i++) {
                pulseRelays(lines, result);
                // Short settle time between the pulse and the first poll.
                Thread.sleep(20L);
                // Up to five back-to-back reads per round; result only grows, so a line seen open
                // once stays counted even if it later reads closed.
                for (int j = 0; j < 5; j++) {
                    result.addAll(board.getOpenLines());
                    if (result.containsAll(lines)) return result;
                }
            }
            // May be a partial set when rounds or time run out, so callers must compare it with
            // what they asked for.
            return result;
        } catch (IOException ex) {
            LOG.error("Error on open", ex);
        } catch (InterruptedException ie) {
            LOG.info("Interrupted");
            Thread.currentThread().interrupt();
        }
        // Null marks an error or interrupt, as distinct from an empty set, which means nothing
        // opened.
        return null;
    }

    @Override
    public Set<Integer> getOpenedLines() {
        try {
            return board.getOpenLines();
        } catch (IOException ex) {
            LOG.error("Error on get status", ex);
            return null;
        }
    }

    @Override
    public void setOpenedLines(Set<Integer> lines) {
        // not supported
    }

    @Override
    public boolean isWorking() {
        return board.isOpen();
    }

    /**
     * Sends open then close commands to lines that are not opened yet.
     */
    private void pulseRelays(Set<Integer> lines, Set<Integer> already) throws IOException,
            InterruptedException {
        LOG.info("Pulse relay");
        for (int line : lines) {
            if (!already.contains(line)) {
                LOG.info("    Try open #{}", line);
                boolean res = board.setLine(line, true);
                LOG.info("    Open result: {}", res);
            }
        }
        // Every pending relay is switched on, held about 50 ms, then switched off; lines already
        // in the result are skipped both times.
        Thread.sleep(50L);
        for (int line : lines) {
            if (!already.contains(line)) {
                LOG.info("    Try close #{}", line);
                boolean res = board.setLine(line, false);
                LOG.info("    Close result: {}", res);
            }
        }
    }
}
