/*
 * Worker loop for a terminal driver that initializes the terminal when needed, then waits up to 30
 * seconds for a queued operation and runs it, or refreshes the device state when none arrives. Any
 * TerminalApiException is logged and handled, followed by a randomized pause, and the next pass
 * initializes again. Interruption ends the loop.
 */
package ru.torteza.pos.terminal;

import java.io.File;
import java.util.concurrent.TimeUnit;

import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.pos.PosProperties;

public abstract class ContactTerminalDriver extends TerminalDriver {
    private Terminal terminal;
    
    public ContactTerminalDriver(File dataDir, String code, PosProperties properties, Terminal terminal) {
        super(dataDir, code, "1.0.0", properties, terminal);
        this.terminal = terminal;
    }

    @Override
    void processOperations() throws InterruptedException {
        boolean initDone = false;
        while (!Thread.currentThread().isInterrupted()) {
            try {
                runStep(!initDone);
                initDone = true;
                // Runs after every step that finished without throwing, including idle polls that
                // only refreshed state.
                resetErrors();
            } catch (TerminalApiException e) {
                LOG.error("Error on process operation", e);
                initDone = false;
                handleError(e);
                sleepRandom(2000, 1000);
            }
        }
    }

    private void runStep(boolean init) throws InterruptedException, TerminalApiException {
        if (init) {
            LOG.info("Try to init");
            terminal.init();
            LOG.info("Done, get device info");
            DeviceInfo.DeviceInfoBuilder info = terminal.getDeviceInfo();
            // The terminal's own description wins; a summary of contact, contactless and model is
            // built only when the terminal supplies none.
            if (!info.hasInfo()) {
                info.withInfo("contact: " + hasContact() + ", contactless: " + hasContactless() + ", model: " + getModelCode());
            }
            updateInfo(info.build());
            LOG.info("Done, get state");
            updateState(terminal.getState());
        }
        TerminalOperation operation = operations.poll(30, TimeUnit.SECONDS);
        if (operation != null) {
            LOG.info("Process operation: {}", operation);
            operation.execute();
            LOG.info("Done!");
        } else {
            updateState(terminal.getState());
        }
    }
}
