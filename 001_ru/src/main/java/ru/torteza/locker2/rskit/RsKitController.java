/*
 * Adapts one RsKit controller, chosen by id, to the VirtualController interface. openLines sends
 * open commands through tryOpenCells, then polls getCellsState and collects every cell seen open
 * until all requested cells are in. getOpenedLines and isWorking share two fields. A failed state
 * read clears both connected and the cached info, so the next isWorking asks the device for its
 * serial again instead of trusting the cache.
 */
package ru.torteza.locker2.rskit;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hdw.timer.TickSnapshot;
import ru.torteza.hdw.timer.Ticker;
import ru.torteza.locker2.impl.vc.VirtualController;
import ru.torteza.locker2.rskit.api.RsKit;
import ru.torteza.locker2.rskit.api.RsKitDevice;
import ru.torteza.locker2.rskit.api.RsKitInfo;

// контроллер для VirtualLocker

public class RsKitController implements VirtualController {

    private static final Logger LOG = LoggerFactory.getLogger("ru.torteza.locker2.impl.vc.RsKitController");


    private final RsKitDevice api;
    private final int controllerId;
    private RsKitInfo info;
    /**
     * Starts true. isWorking relies on it only once info has been cached.
     */
    private boolean connected = true;

    public RsKitController(RsKitDevice rsKitApi, int id) {
        if (rsKitApi == null) {
            throw new IllegalArgumentException("Api is null");
        }

        if (id < 0 || id > 10) {
            throw new IllegalArgumentException("Wrong number: " + id);
        }
        this.api = rsKitApi;
        this.controllerId = id;
    }

    @Override
    public int getId() {
        return controllerId;
    }

    @Override
    public Set<Integer> openLines(Set<Integer> openElements) {

        LOG.info("Controller: #{} , try to open lines: {}", controllerId, openElements);

        try {

            // The snapshot marks the start for the 3-second limit checked before each round.
            TickSnapshot s = Ticker.snapshot();

            Set<Integer> rs = new TreeSet<>();

            // 3 цикла, но не дольше 3 секунд
            for (int c = 0; c < 3; c++) {

                // The limit is checked only before a round, so a round that starts before 3
                // seconds runs to its end.
                if (s.hasElapsed(3, TimeUnit.SECONDS)) {
                    break;
                }

                // Cells already in rs are skipped, so later rounds only retry cells not yet seen
                // open.
                tryOpenCells(openElements, rs);

                Thread.sleep(75);

                // Up to five state reads per round. rs only grows, so a cell seen open once counts
                // even if it closes later, and cells that were not requested can appear in the
                // result.
                for (int cc = 0; cc < 5; cc++) {

                    Set<Integer> cellsState = api.getCellsState(controllerId);
                    rs.addAll(cellsState);

                    if (rs.containsAll(openElements)) {
                        return rs;
                    }

                }

            }

            // After three rounds or the time limit, the collected set is returned even if some
            // requested cells are missing from it.
            return rs;

        } catch (IOException e) {
            LOG.error("Error on open", e);
        } catch (InterruptedException e) {
            LOG.info("Interrupted");
            Thread.currentThread().interrupt();
        }

        // null, rather than an empty set, signals an I/O error or an interrupt.
        return null;

    }

    @Override
    public Set<Integer> getOpenedLines() {
        try {
            // connected is set before the read, so a success after an earlier failure restores it.
            connected = true;
            return api.getCellsState(controllerId);
        } catch (IOException e) {
            connected = false;
            // Clears the cached info so the next isWorking queries the serial again.
            info = null;
            LOG.error("Error on get status by controller #" + controllerId, e);
            return null;
        }
    }

    @Override
    public void setOpenedLines(Set<Integer> openedLines) {
        // ничего не делаем
    }

    @Override
    public boolean isWorking() {

        // With no cached info, the success of getSerial alone decides the answer and refills the
        // cache.
        if (info == null) {
            try {
                RsKitInfo info = api.getSerial(controllerId);
                LOG.info("Info {} -> {} ", controllerId, info);
                this.info = info;
                this.connected = true;
                return true;
            } catch (IOException e) {
                LOG.error("Error on get info by controller #" + controllerId, e);
                return false;
            }

        } else {
            // With cached info there is no device traffic: the answer comes from the port state
            // and the outcome of the last getOpenedLines.
            return api.isOpen() && connected;
        }
    }

    private void tryOpenCells(Set<Integer> openElements, Set<Integer> rs) throws IOException, InterruptedException {
        LOG.info("Open cells");

        for (Integer i : openElements) {

            if (rs.contains(i)) {
                continue;
            }

            LOG.info("    Try open #{}", i);
            RsKit.OpenResult result = api.openCell(controllerId, i);

            // Only ERROR_WRONG_CELL_ID gets a follow-up check. Any other result moves on to the
            // next cell, and nothing is added to rs here.
            if (RsKit.OpenResult.ERROR_WRONG_CELL_ID.equals(result)) {

                LOG.info("Try to process error '{}'", result);
                if (isCellOpen(i)) {
                    LOG.info("Success, cell is opened");
                    continue;
                }

                LOG.info("Fail, cell is not opened");
            }

        }
    }

    private boolean isCellOpen(int cellId) throws IOException, InterruptedException {
        // Sleeps 500 ms, then reports whether cellId is among the cells the controller currently
        // returns as open.
        Thread.sleep(500);
        Set<Integer> cellsState = api.getCellsState(controllerId);
        return cellsState.contains(cellId);
    }

}
