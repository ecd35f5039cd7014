/*
 * Drives one addressed controller over the shared Api link. openLines sends open commands and
 * polls the open-cell state until every requested cell reports open; getOpenedLines and isWorking
 * report status and health. The working and initPending fields are shared between status reads and
 * the health check. A failed getOpenedLines marks the controller down and makes the next isWorking
 * send a fresh status query before it relies on the port state.
 */
package ru.torteza.locker2.aa24;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hdw.timer.TickSnapshot;
import ru.torteza.hdw.timer.Ticker;
import ru.torteza.locker2.aa24.api.Api;
import ru.torteza.locker2.impl.vc.VirtualController;

class DeviceController implements VirtualController {
    private static final Logger log = LoggerFactory.getLogger("ru.torteza.locker2.aaa.DeviceController");
    private final Api api;
    private final int controllerNum;
    /**
     * Cleared only by a failed getOpenedLines. Once no probe is pending, isWorking returns this
     * flag combined with the port's open state.
     */
    private boolean working = true;
    /**
     * Starts true so the first isWorking call probes the controller. A failed status read sets
     * it again.
     */
    private boolean initPending = true;

    public DeviceController(Api api, int controllerNum) {
        this.api = api;
        this.controllerNum = controllerNum;
    }

    @Override
    public int getId() {
        return controllerNum;
    }

    @Override
    public Set<Integer> openLines(Set<Integer> lineNums) {
        log.info("Controller: {} , try to open lines: {}", controllerNum, lineNums);

        try {
            TickSnapshot started = Ticker.snapshot();

            Set<Integer> openedResult = new TreeSet<>();
            // Runs at most three rounds, and each round first checks the time budget. For 4
            // requested lines the budget is 3000 + 300 * 4 = 4200 ms. Once that has passed since
            // the start, no new round begins, though a round already running still finishes.
            for (int retryCount = 0; retryCount < 3; retryCount++) {
                // максимальное время неудачи - 3 сек, плюс 300 мсек на каждую ячейку из очереди
                if (started.hasElapsed(3000 + 300 * lineNums.size(), TimeUnit.MILLISECONDS))
                    break;

                // Cells already seen open in openedResult are skipped, so a later round only sends
                // commands for cells that are still closed.
                tryOpenCells(lineNums, openedResult);
                Thread.sleep(75);

                // Контроль открытия в цикле - 5 попыток.
                for (int checkCount = 0; checkCount < 5; checkCount++) {
                    // openedResult keeps growing across polls, so a cell seen open once still
                    // counts if a later read shows it closed. The five polls run back to back with
                    // no pause between them.
                    openedResult.addAll(api.getOpenCells(controllerNum));
                    if (openedResult.containsAll(lineNums)) {
                        log.info("Success, all cells opened\n");
                        return openedResult;
                    }
                }
            }
            log.info("Problem, not all cells opened. Result: {}\n", openedResult);
            // The partial set is returned rather than null. It can include cells that were not
            // requested, because getOpenCells reports every open cell on the controller.
            return openedResult;
        } catch (IOException e) {
            log.error("Error on open", e);
        } catch (InterruptedException e) {
            log.info("Interrupted");
            Thread.currentThread().interrupt();
        }
        // null marks an I/O error or an interrupt, so callers can tell it apart from a partial
        // result. On interrupt the thread's interrupt flag has already been restored.
        return null;
    }

    @Override
    public Set<Integer> getOpenedLines() {
        try {
            // Set before the read so that a successful read leaves the controller marked as
            // working.
            working = true;
            return api.getOpenCells(controllerNum);
        } catch (IOException e) {
            working = false;
            // Makes the next isWorking probe the controller again instead of returning only the
            // port state.
            initPending = true;
            log.error("Error on get status", e);
            return null;
        }
    }

    @Override
    public void setOpenedLines(Set<Integer> lines) {
        // nothing to do..
    }

    @Override
    public boolean isWorking() {
        // A failed probe leaves initPending set and returns false, so every later call probes
        // again until one succeeds.
        if (initPending) {
            try {
                api.getOpenCells(controllerNum);
                initPending = false;
                working = true;
                log.info("Controller {} is workable", controllerNum);
            } catch (IOException e) {
                log.error("Error on check controller {} -> {}", controllerNum, e.getMessage());
                return false;
            }
        }
        return api.isOpen() && working;
    }

    private void tryOpenCells(Set<Integer> lineNums, Set<Integer> checkSet)
            throws IOException, InterruptedException {
        log.info("Open cells");
        // Adds a 200 ms pause between consecutive open commands, but none before the first. For
        // example, three closed cells give two pauses, 400 ms in total.
        boolean notFirst = false;
        for (int lineNum : lineNums) {
            if (!checkSet.contains(lineNum)) {
                if (notFirst) {
                    Thread.sleep(200);
                }
                notFirst = true;
                log.info("    Try open #{}", lineNum);
                api.openCell(controllerNum, lineNum);
            }
        }

    }
}
