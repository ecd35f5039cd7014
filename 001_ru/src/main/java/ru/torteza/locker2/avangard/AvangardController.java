/*
 * Drives one Modbus controller address on a shared ModbusDevice. openLines sends a write for each
 * line still closed, then polls the active lines until every requested line appears or the retry
 * and time limits run out. cachedStatus and connected are shared between getOpenedLines and
 * isWorking. A failed status read clears both, and isWorking then checks the controller with a
 * fresh read instead of relying on the port state.
 */
package ru.torteza.locker2.avangard;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hdw.timer.TickSnapshot;
import ru.torteza.hdw.timer.Ticker;
import ru.torteza.locker2.avangard.modbus.ModbusDevice;
import ru.torteza.locker2.avangard.modbus.ModbusResult;
import ru.torteza.locker2.impl.vc.VirtualController;

public class AvangardController implements VirtualController {
    private static final Logger log = LoggerFactory.getLogger("ru.torteza.locker2.avangard.AvangardController");
    private final ModbusDevice api;
    private final int controllerNum;
    private final int lineCount;
    private boolean connected = true;
    /**
     * null means no successful read yet or the last read failed. isWorking uses this to decide
     * whether to probe.
     */
    private Set<Integer> cachedStatus;

    public AvangardController(ModbusDevice api, int controllerNum, int lineCount) {
        // A null device is rejected here, so later calls can use api without a null check.
        if (api == null) {
            throw new IllegalArgumentException("Api is null");
        }
        this.api = api;
        this.controllerNum = controllerNum;
        this.lineCount = lineCount;
    }

    @Override
    public int getId() {
        return controllerNum;
    }

    @Override
    public Set<Integer> openLines(Set<Integer> lineNums) {
        log.info("Controller: #{} , try to open lines: {}", controllerNum, lineNums);

        try {
            TickSnapshot started = Ticker.snapshot();

            Set<Integer> openedResult = new TreeSet<>();
            // The label lets the inner poll leave both loops on success. Unlike
            // DeviceController.openLines, full and partial results both reach the same return.
            innerLoop:
            for (int retryCount = 0; retryCount < 3; retryCount++) {
                // максимальное время неудачи - 3 сек
                if (started.hasElapsed(3L, TimeUnit.SECONDS))
                    break;

                // The time budget here is a fixed 3 seconds, whatever the number of lines
                // requested.
                tryOpenCells(lineNums, openedResult);
                Thread.sleep(75);

                // Контроль открытия в цикле - 5 попыток.
                for (int checkCount = 0; checkCount < 5; checkCount++) {
                    // Results build up across polls, so a line seen active once still counts if a
                    // later poll does not show it.
                    openedResult.addAll(api.getActiveLines(controllerNum));
                    if (openedResult.containsAll(lineNums)) {
                        break innerLoop;
                    }
                }
            }
            // May include active lines that were not requested, because getActiveLines reports the
            // whole controller.
            return openedResult;
        } catch (IOException e) {
            log.error("Error on open", e);
        } catch (InterruptedException e) {
            log.info("Interrupted");
            Thread.currentThread().interrupt();
        }
        // null marks an I/O error or an interrupt; on interrupt the thread's interrupt flag is
        // restored.
        return null;
    }

    @Override
    public Set<Integer> getOpenedLines() {
        try {
            connected = true;
            // Every successful read refreshes the cache, which tells isWorking it can skip its
            // probe.
            cachedStatus = api.getActiveLines(controllerNum);
            return cachedStatus;
        } catch (IOException e) {
            connected = false;
            cachedStatus = null;
            log.error("Error on get status by controller #" + controllerNum, e);
            return null;
        }
    }

    @Override
    public void setOpenedLines(Set<Integer> lines) {
        // nothing to do..
    }

    @Override
    public boolean isWorking() {
        // With no cached status, a successful probe returns true without checking api.isOpen.
        // After that, calls return the port state combined with connected.
        if (cachedStatus == null) {
            try {
                cachedStatus = api.getActiveLines(controllerNum);
                connected = true;
                return true;
            } catch (IOException e) {
                log.error("Error on get info by controller #" + controllerNum, e);
                // cachedStatus stays null, so the next call probes again.
                return false;
            }
        } else {
            return api.isOpen() && connected;
        }
    }

    private void tryOpenCells(Set<Integer> lineNums, Set<Integer> checkSet)
            throws IOException, InterruptedException {
        log.info("Open cells");
        // Writes are sent back to back with no pause. The line number is passed on unchanged, and
        // the ModbusResult is only logged.
        for (int lineNum : lineNums) {
            if (!checkSet.contains(lineNum)) {
                log.info("    Try open #{}", lineNum);
                ModbusResult result = api.writeSettings(controllerNum, lineNum);
                log.info("Result: {}", result);
            }
        }
    }
}
