/*
 * Drives one controller address on an Engy8 board through an EngyApi shared with the other
 * controllers. openLines sends an open command for each requested cell, then polls the board
 * status. It repeats for up to three rounds within a time budget that grows with the number of
 * cells, and returns the union of cells seen open. isWorking fetches the board params when needed,
 * then reports working only if the channel is open, the status flag is valid and the latest status
 * lists this controller. Both openLines and getOpenedLines return null on an I/O failure.
 */
package ru.torteza.locker2.engy8;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hdw.timer.TickSnapshot;
import ru.torteza.hdw.timer.Ticker;
import ru.torteza.locker2.engy8.api.EngyApi;
import ru.torteza.locker2.engy8.api.EngyParams;
import ru.torteza.locker2.engy8.api.EngyStatus;
import ru.torteza.locker2.engy8.api.OpenStatus;
import ru.torteza.locker2.impl.vc.VirtualController;

class Engy8Controller implements VirtualController {
    private static final Logger logger = LoggerFactory.getLogger("ru.torteza.locker2.engy8.Engy8Controller");
    private final EngyApi api;
    /**
     * Address of this controller in the status bitmask and in the cell address computed by
     * getCellStatus.
     */
    private final int controllerNumber;

    /**
     * A failed getOpenedLines resets both flags, which makes isWorking request the params
     * again.
     */
    private boolean statusValid = true;
    /**
     * Stays true until isWorking fetches params successfully, and is set again by a failed
     * getOpenedLines.
     */
    private boolean needsInfo = true;

    private EngyParams params;

    public Engy8Controller(EngyApi api, int controllerNumber) {
        this.api = api;
        this.controllerNumber = controllerNumber;
    }

    @Override
    public int getId() {
        return controllerNumber;
    }

    @Override
    public Set<Integer> openLines(Set<Integer> openLines) {
        logger.info("Controller: {} , try to open lines: {}", controllerNumber, openLines);
        try {
            TickSnapshot snapshot = Ticker.snapshot();
            int maxRetry = 3;
            // Time budget in ms, measured from the snapshot above; three cells give 3000 + 300 * 3
            // = 3900 ms.
            int delay = 3000 + 300 * openLines.size();

            Set<Integer> opened = new TreeSet<>();

            for (int retry = 0; retry < maxRetry; retry++) {
                // A new round starts only while the budget has not elapsed; a round that has
                // already started runs to the end even if it overruns.
                if (!snapshot.hasElapsed(delay, TimeUnit.MILLISECONDS)) {
                    // Only cells not yet seen open are sent again in later rounds.
                    openCells(openLines, opened);

                    // Short pause before polling so the board can update its status.
                    Thread.sleep(75);

                    // Five status reads run back to back without sleeping; open cells accumulate,
                    // so a cell seen open once stays counted.
                    for (int ccheck = 0; ccheck < 5; ccheck++) {
                        EngyStatus executionStatus = api.getStatus();
                        opened.addAll(executionStatus.getControllerCells(controllerNumber));
                        if (opened.containsAll(openLines)) {
                            logger.info("Success, all cells opened\n");
                            // The returned set can also hold cells that were already open on this
                            // controller but were not requested.
                            return opened;
                        }
                    }
                } else {
                    break;
                }
            }

            logger.info("Problem, not all cells opened. Result: {}\n", opened);
            return opened;
        } catch (IOException ex) {
            logger.error("Error on open", ex);
        } catch (InterruptedException ex) {
            logger.info("Interrupted");
            Thread.currentThread().interrupt();
        }

        // Reached only after an IOException or an interruption; null tells the caller the attempt
        // failed, as opposed to a partial set.
        return null;
    }

    @Override
    public Set<Integer> getOpenedLines() {
        try {
            // Set before the call, so a successful read after an earlier failure marks the status
            // valid again.
            statusValid = true;
            // A controller missing from the status bitmask yields an empty set rather than null.
            return api.getStatus().getControllers().getOrDefault(controllerNumber, new TreeSet<>());
        } catch (IOException ex) {
            // Clearing the state here makes the next isWorking call request the params again.
            statusValid = false;
            needsInfo = true;
            params = null;
            logger.error("Error on get status", ex);

            return null;
        }
    }

    @Override
    public void setOpenedLines(Set<Integer> openLines) {

    }

    @Override
    public boolean isWorking() {
        if (needsInfo) {
            try {
                logger.info("Try to request info");
                // This also stores the params inside EngyApi, which getCellStatus needs to compute
                // cell addresses.
                params = api.getParams();
                needsInfo = false;
                statusValid = true;

                logger.info("Controller {} is workable", controllerNumber);
            } catch (IOException e) {
                logger.error("Error on check controller {} -> {}", controllerNumber, e.getMessage());
                params = null;
                return false;
            }
        }

        EngyStatus status = null;
        // An I/O error here leaves status null, which makes the result false.
        try {
            status = api.getStatus();
        } catch (IOException e) {
        }
        return api.isOpen() && statusValid && status != null && status.getControllers().containsKey(controllerNumber);
    }


    private void openCells(Set<Integer> openLines, Set<Integer> opened) throws IOException, InterruptedException {
        logger.info("Open cells");

        boolean first = true;
        for (int cell : openLines) {
            if (!opened.contains(cell)) {
                // Consecutive open commands are spaced 200 ms apart, with no pause before the
                // first.
                if (!first) {
                    Thread.sleep(200);
                }
                first = false;

                logger.info("    Try open #{}", cell);
                // Sends the open command for this cell; its reply is only logged, and success is
                // judged from the later status polls.
                OpenStatus openResult = api.getCellStatus(controllerNumber, cell);
                logger.info("        Result: {}", openResult);
            }
        }
    }
}
