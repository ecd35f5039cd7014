/*
 * Opening sends the whole requested set as one SwitchSet and reads back the switched indexes. This
 * repeats up to five times until every requested line is reported. isWorking queries controller
 * info only while needsCheck is set, logging the info when it differs from the last seen state. A
 * failed status read in getOpenedLines sets needsCheck again. The constructor rejects a null api
 * and delegates range checking of the number to LockerRanges.
 */
package ru.torteza.locker2.ledsi;

import java.io.IOException;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.ralriro.model.locker.LockerRanges;
import ru.torteza.locker2.impl.vc.VirtualController;
import ru.torteza.locker2.ledsi.protocol.ControllerState2;
import ru.torteza.locker2.ledsi.protocol.LedsiApi;
import ru.torteza.locker2.ledsi.protocol.SwitchSet;

/**
 * One ledsi controller on the shared API. It caches connection health for isWorking.
 */
public class LedsiController implements VirtualController {
    private static final Logger logger = LoggerFactory.getLogger("ru.torteza.locker2.ledsi.LedsiController");

    private final LedsiApi api;
    private final int controllerNum;

    /**
     * Starts null, so the first successful probe always logs the controller info.
     */
    private ControllerState2 lastState;
    private boolean needsCheck = true;
    //переменная для кеширования состояния исправности контроллера
    private boolean connected = true;

    public LedsiController(LedsiApi api, int controllerNum) {
        if (api == null) {
            throw new IllegalArgumentException("Api is null");
        } else {
            LockerRanges.checkControllerNumber(controllerNum);
        }
        this.api = api;
        this.controllerNum = controllerNum;
    }

    @Override
    public int getId() {
        return controllerNum;
    }

    @Override
    public Set<Integer> openLines(Set<Integer> numbers) {
        Set<Integer> opened = null;
        // Пытаемся несколько раз выполнить команду на открытие яечеек.
        for (int j = 0; j < 5; j++) {
            logger.info("Iteration: {}", j);
            opened = openLinesOnce(numbers);
            // A null result from an I/O error counts as a failed attempt and is retried.
            if (opened != null && opened.containsAll(numbers)) {
                return opened;
            }
            logger.warn("Not all cells are open, try again");
        }
        // Returns only the last attempt's result, which can be null or partial. Results of earlier
        // attempts are not merged.
        return opened;
    }

    @Override
    public Set<Integer> getOpenedLines() {
        try {
            // Set before the read so a success after an earlier failure marks the controller
            // healthy again.
            connected = true;
            return api.getStatus(controllerNum).getSwitchedIndexes();
        } catch (IOException e) {
            // A failed read makes isWorking probe the controller again.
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
                ControllerState2 ci = api.getControllerInfo(controllerNum);
                // Logging happens only on change, so repeated probes returning equal info stay
                // quiet.
                if (!ci.equals(lastState)) {
                    logger.info("Controller {} info: {}", controllerNum, ci);
                    lastState = ci;
                }
                //контроллер свяжется -> отключим вызовы
                needsCheck = false;
                connected = true;
            } catch (IOException ex) {
                logger.error("Error on check controller {} -> {}", controllerNum, ex.getMessage());
                return false;
            }
        }
        // Requires both an open port and a last status read that succeeded.
        return api.isOpen() && connected;
    }

    public Set<Integer> openLinesOnce(Set<Integer> numbers) {
        logger.info("Try to open lines: {}:{}", controllerNum, numbers);
        try {
            // The boolean is only logged; what counts as opened is decided by the status read that
            // follows.
            boolean success = api.setSwitches(controllerNum, new SwitchSet(numbers));
            logger.info("Result: {}", success);
            return api.getStatus(controllerNum).getSwitchedIndexes();
        } catch (IOException ex) {
            logger.error("Error on open lines status", ex);
            return null;
        }
    }
}
