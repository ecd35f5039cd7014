/*
 * Reads the recycler status list over the shared ID003 client and logs it only when it differs
 * from the last reading. Read errors are logged and keep the previous state. resetStates clears
 * that state, so the next reading is always logged.
 */
package ru.torteza.hardware.bvr.iprorc;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;

import ru.torteza.hardware.proto.id003.Id003Client;
import ru.torteza.hardware.proto.id003.RecyclerStatus;
import ru.torteza.hdw.CodeException;
import ru.torteza.hdw.periodic.CountedPeriodicAction;

class StatusPoller extends CountedPeriodicAction {
    private final Id003Client protocol;
    private final Logger logger;
    private List<RecyclerStatus> lastStates;

    public StatusPoller(Id003Client protocol, Logger logger) {
        super(20);
        this.protocol = protocol;
        this.logger = logger;
    }
    @Override
    protected void perform() {
        try {
            List<RecyclerStatus> states = protocol.getRecyclerStatus().getDataOrThrow();
            if (!states.equals(lastStates)) {
                logger.info("Recycler states: {}", states);
            }
            lastStates = states;
        } catch (IOException | CodeException e) {
            logger.error("Error on get status", e);
        }
    }

    public void resetStates() {
        lastStates = null;
    }
}
