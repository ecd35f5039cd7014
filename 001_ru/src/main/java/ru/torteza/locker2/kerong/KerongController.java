/*
 * Drives one Kerong controller at a fixed bus address through the KerongApi it shares with the
 * other controllers. openLines resends open commands and polls status until the requested cells
 * read open or a time budget runs out. setOpenedLines sends a lights mask, and getOpenedLines
 * reads the open cells; on failure these return null or flag a recheck.
 */
package ru.torteza.locker2.kerong;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hdw.timer.TickSnapshot;
import ru.torteza.hdw.timer.Ticker;
import ru.torteza.locker2.impl.vc.VirtualController;
import ru.torteza.locker2.kerong.api.KerongApi;

/**
 * Tracks I/O failures in connected and needsRecheck. isWorking then probes the controller
 * again and resends the last lights mask.
 */
class KerongController implements VirtualController {
    private static final Logger logger = LoggerFactory.getLogger("ru.torteza.locker2.kerong.KerongController");

    private final KerongApi api;
    private final int controllerNumber;

    private boolean connected = true;
    /**
     * Starts true, so the first isWorking call probes the controller before trusting it.
     */
    private boolean needsRecheck = true;
    /**
     * Holds the last mask passed to setOpenedLines. It stays null until the first call, and while
     * it is null no mask is resent on recheck.
     */
    private Set<Integer> lights;

    public KerongController(final KerongApi api, final int controllerNumber) {
        this.api = api;
        this.controllerNumber = controllerNumber;
    }

    @Override
    public int getId() {
        return controllerNumber;
    }

    /**
     * Runs up to three rounds of open commands. It returns the cells seen open, which may include
     * cells not asked for or miss requested ones. It returns null on an I/O error or an interrupt.
     */
    @Override
    public Set<Integer> openLines(final Set<Integer> lines) {
        logger.info("Controller: {} , try to open lines: {}", controllerNumber, lines);

        try {
            final TickSnapshot stopWatch = Ticker.snapshot();

            final Set<Integer> openedCollection = new TreeSet<>();
            for (int i = 0; i < 3; i++) {
                // The budget grows with the request: 4 lines give 3000 + 4*300 = 4200 ms. It is
                // checked only at the start of a round, so a round that has begun runs to its end.
                if (stopWatch.hasElapsed(3000 + lines.size() * 300, TimeUnit.MILLISECONDS)) {
                    break;
                }

                openCells(lines, openedCollection);

                Thread.sleep(75);

                // Up to five status reads per round. Opens are accumulated, so a cell seen open
                // once still counts if a later read shows it shut.
                for (int j = 0; j < 5; j++) {
                    openedCollection.addAll(api.getStatus(controllerNumber).getOpens());
                    if (openedCollection.containsAll(lines)) {
                        logger.info("Success, all cells opened\n");
                        return openedCollection;
                    }
                }
            }

            logger.info("Problem, not all cells opened. Result: {}\n", openedCollection);
            return openedCollection;
        } catch (IOException e) {
            logger.error("Error on open", e);
        } catch (InterruptedException e) {
            logger.info("Interrupted");
            // Restores the interrupt flag so callers can still see it.
            Thread.currentThread().interrupt();
        }

        return null;
    }

    @Override
    public Set<Integer> getOpenedLines() {
        try {
            // connected is set before the call, so a successful read clears an earlier failure
            // flag. needsRecheck is left as it was.
            connected = true;
            return api.getStatus(controllerNumber).getOpens();
        } catch (IOException e) {
            connected = false;
            needsRecheck = true;
            logger.error("Error on get status", e);
        }

        return null;
    }

    @Override
    public void setOpenedLines(final Set<Integer> lights) {
        logger.info("Set lights {}->{}", controllerNumber, lights);
        // Stored before sending, so isWorking can resend the mask even if this send fails.
        this.lights = lights;
        try {
            api.setLights(controllerNumber, lights);
        } catch (IOException e) {
            connected = false;
            needsRecheck = true;
            logger.error("Error on get status", e);
        }
    }

    @Override
    public boolean isWorking() {
        // If the probe fails, both flags stay as they were, so the next call probes again.
        if (needsRecheck) {
            try {
                api.getStatus(controllerNumber);
                if (lights != null) {
                    api.setLights(controllerNumber, lights);
                }
                needsRecheck = false;
                connected = true;
                logger.info("Controller {} is workable", controllerNumber);
            } catch (IOException e) {
                logger.error("Error on check controller {} -> {}", controllerNumber, e.getMessage());
                return false;
            }
        }

        // A closed shared channel makes this false even when this controller answered.
        return api.isConnected() && connected;
    }

    private void openCells(final Set<Integer> lines, final Set<Integer> opened) throws IOException, InterruptedException {
        logger.info("Open cells");
        boolean first = true;
        for (final int i : lines) {
            // Cells already seen open are skipped, so later rounds resend only to cells that are
            // still closed.
            if (!opened.contains(i)) {
                // Pause between consecutive open commands
                if (!first) {
                    Thread.sleep(200);
                }

                first = false;
                logger.info("    Try open #{}", i);
                api.openCell(controllerNumber, i);
            }
        }
    }
}
