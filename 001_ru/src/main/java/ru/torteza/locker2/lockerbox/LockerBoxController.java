/*
 * Drives one lockerbox board, with id 0..10, through the shared Modbus device. openLines switches
 * on the coils for the requested cells and polls the board's free cell ids until all are confirmed
 * or its limits run out. getOpenedLines caches the last polled set and a health flag. isWorking
 * reads them, and queries the board itself when nothing is cached.
 */
package ru.torteza.locker2.lockerbox;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hdw.timer.Ticker;
import ru.torteza.hdw.timer.TickSnapshot;
import ru.torteza.locker2.impl.vc.VirtualController;
import ru.torteza.locker2.lockerbox.modbus.ModbusDevice;
import ru.torteza.locker2.lockerbox.modbus.ModbusResult;

public class LockerBoxController implements VirtualController {
    private static final Logger log = LoggerFactory.getLogger("ru.torteza.locker2.lockerbox.LockerBoxController");

    private final ModbusDevice api;
    private final int controllerId;
    private final int lineCount;

    private boolean healthy = true;
    private Set<Integer> status;

    public LockerBoxController(ModbusDevice api, int controllerId, int lineCount) {
        if (api == null) {
            throw new IllegalArgumentException("Api is null");
        }
        if (controllerId < 0 || controllerId > 10) {
            throw new IllegalArgumentException("Wrong number: " + controllerId);
        }
        this.api = api;
        this.controllerId = controllerId;
        this.lineCount = lineCount;
    }

    @Override
    public int getId() {
        return controllerId;
    }

    @Override
    public Set<Integer> openLines(Set<Integer> cellIds) {
        log.info("Controller: #{} , try to open lines: {}", controllerId, cellIds);
        try {
            TickSnapshot ts = Ticker.snapshot();
            Set<Integer> opened = new TreeSet<>();
            // Up to three rounds run, each starting only if under 3 s have passed, so a round
            // begun before the limit may run past it. Cells seen free in any poll stay in opened,
            // so later rounds re-send coils only for unconfirmed cells; for {1, 2} with 1 seen,
            // round two switches only 2.
            for (int i = 0; i < 3; i++) {
                if (ts.hasElapsed(3, TimeUnit.SECONDS)) {
                    return opened;
                }
                openMissingCells(cellIds, opened);
                // Gives the board 75 ms to act before polling.
                Thread.sleep(75);
                // Up to five polls per round, returning as soon as every requested cell has been
                // seen.
                for (int j = 0; j < 5; j++) {
                    opened.addAll(api.getFreeCellIds(controllerId));
                    if (opened.containsAll(cellIds)) {
                        return opened;
                    }
                }
            }
            return opened;
        } catch (IOException ex) {
            log.error("Error on open", ex);
        } catch (InterruptedException ex) {
            log.info("Interrupted");
            Thread.currentThread().interrupt();
        }
        // null signals an I/O error or an interruption, distinct from the possibly partial set
        // returned above.
        return null;
    }


    @Override
    public Set<Integer> getOpenedLines() {
        try {
            healthy = true;
            status = api.getFreeCellIds(controllerId);
            return status;
        } catch (IOException ex) {
            healthy = false;
            // A null status makes the next isWorking query the board again.
            status = null;
            log.error("Error on get status by controller #" + controllerId, ex);
            return null;
        }
    }

    @Override
    public void setOpenedLines(Set<Integer> cellIds) {
    }

    @Override
    public boolean isWorking() {
        // With nothing cached, health is judged by a direct poll whose result also fills the
        // cache; otherwise the port state and the outcome of the last poll decide.
        if (status == null) {
            try {
                status = api.getFreeCellIds(controllerId);
                healthy = true;
                return true;
            } catch (IOException ex) {
                log.error("Error on get info by controller #" + controllerId, ex);
                return false;
            }
        }
        return api.isOpen() && healthy;
    }

    private void openMissingCells(Set<Integer> cellIds, Set<Integer> opened) throws IOException, InterruptedException {
        log.info("Open cells");
        for (int n : cellIds) {
            if (!opened.contains(n)) {
                log.info("    Try open #{}", n);
                ModbusResult result = api.turnOnCoil(controllerId, n);
                log.info("Result: {}", result);
            }
        }
    }

}
