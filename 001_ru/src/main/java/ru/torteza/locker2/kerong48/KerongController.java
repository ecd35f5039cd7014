/*
 * Drives one Kerong board through the shared KerongApi. openLines sends open commands only for
 * requested cells not yet seen open, waits, then polls status. It repeats this for up to three
 * rounds within a time budget and returns the accumulated open set. Health is cached in connected
 * and needsCheck: a failed read in getOpenedLines sets needsCheck, so the next isWorking probes
 * the board again. A successful probe clears the flag. Errors are logged and reported as null or
 * false, never thrown.
 */
package ru.torteza.locker2.kerong48;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hdw.timer.TickSnapshot;
import ru.torteza.hdw.timer.Ticker;
import ru.torteza.locker2.impl.vc.VirtualController;
import ru.torteza.locker2.kerong48.api.KerongApi;
import ru.torteza.locker2.kerong48.api.KerongStatus;

class KerongController implements VirtualController {
    private static final Logger logger = LoggerFactory.getLogger("ru.torteza.locker2.kerong.KerongController");

    private final KerongApi api;
    private final int controllerNum;
    private boolean connected = true;
    /**
     * Starts true so the first isWorking call performs a real status read.
     */
    private boolean needsCheck = true;

    public KerongController(KerongApi api, int controllerNum) {
        this.api = api;
        this.controllerNum = controllerNum;
    }

    @Override
    public int getId() {
        return controllerNum;
    }

    @Override
    public Set<Integer> openLines(Set<Integer> numbers) {
        logger.info("Controller: {} , try to open lines: {}", controllerNum, numbers);
        try {
            TickSnapshot snapshot = Ticker.snapshot();
            Set<Integer> status = new TreeSet<>();
            for (int i = 0; i < 3; i++) {
                // The budget is 3000 ms plus 300 ms per requested cell; 4 cells give 4200 ms. It
                // is checked only at the start of a round, so a round begun in time can run past
                // it.
                if (snapshot.hasElapsed(3000 + (numbers.size() * 300), TimeUnit.MILLISECONDS))
                    break;
                // Cells already in status are skipped, so later rounds resend only the cells still
                // not seen open.
                tryOpenCells(numbers, status);
                Thread.sleep(75);
                // Up to five status reads follow each send, back to back with no delay between
                // them.
                for (int j = 0; j < 5; j++) {
                    KerongStatus oneStatus = api.readStatus(controllerNum);
                    Set<Integer> opened = oneStatus.getOpens();
                    // Opens accumulate across reads and rounds. A cell seen open once stays
                    // counted even if a later read shows it closed. Any other open cell on the
                    // board is also included, so the result can hold lines that were not
                    // requested.
                    status.addAll(opened);
                    if (status.containsAll(numbers)) {
                        logger.info("Success, all cells opened\n");
                        return status;
                    }
                }
            }
            logger.info("Problem, not all cells opened. Result: {}\n", status);
            // After three rounds or an expired budget, the partial set is returned rather than
            // null.
            return status;
        } catch (IOException e) {
            logger.error("Error on open", e);
        } catch (InterruptedException e) {
            logger.info("Interrupted");
            Thread.currentThread().interrupt();
        }
        // Null is reached only on an IOException or an interrupt. For an interrupt, the flag is
        // restored first so the caller can see it.
        return null;
    }

    @Override
    public Set<Integer> getOpenedLines() {
        try {
            // Set before the read so a success after an earlier failure marks the controller
            // healthy again.
            connected = true;
            KerongStatus currentStatus = api.readStatus(controllerNum);
            return currentStatus.getOpens();
        } catch (IOException e) {
            // A failed read makes isWorking probe the board again.
            connected = false;
            needsCheck = true;
            logger.error("Error on get status", e);
            return null;
        }
    }

    @Override
    public void setOpenedLines(Set<Integer> numbers) {

    }

    @Override
    public boolean isWorking() {
        if (needsCheck) {
            try {
                api.readStatus(controllerNum);
                needsCheck = false;
                connected = true;
                logger.info("Controller {} is workable", controllerNum);
            } catch (IOException e) {
                logger.error("Error on check controller {} -> {}", controllerNum, e.getMessage());
                return false;
            }
        }
        // Even after a successful probe, a channel closed by the connector makes this false.
        return api.isConnected() && connected;
    }

    /**
     * Commands go out in the iteration order of targeted. There is a 200 ms pause between
     * consecutive commands and none before the first.
     */
    private void tryOpenCells(Set<Integer> targeted, Set<Integer> status) throws IOException, InterruptedException {
        logger.info("Open cells");

        boolean first = true;
        for (int curCell : targeted) {
            if (!status.contains(curCell)) {
                if (!first) {
                    Thread.sleep(200);
                }
                first = false;
                logger.info("    Try open #{}", curCell);
                api.openRelay(controllerNum, curCell);
            }
        }
    }
}
