/*
 * Worker loop for a serial-port terminal that initializes the terminal when needed, waits up to
 * one minute for a queued operation and runs it, or refreshes the device state when none arrives.
 * A TerminalApiException is logged and handled, and the port is closed. After a randomized pause
 * the next pass initializes again; interruption ends the loop.
 */
package ru.torteza.pos.terminal;

import java.io.File;
import java.util.concurrent.TimeUnit;

import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.pos.PosProperties;

public class SimpleTerminalDriver extends TerminalDriver {
    private SerialTerminal terminal;
    
    public SimpleTerminalDriver(File dataDir, String code, PosProperties properties, SerialTerminal terminal) {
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
                resetErrors();
            } catch (TerminalApiException e) {
                LOG.error("Error on process operation", e);
                initDone = false;
                handleError(e);
                // The port is closed before the pause; because initDone was reset, the next pass
                // calls init again.
                terminal.close();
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
            // Unlike ContactTerminalDriver, the contact, contactless and model summary is always
            // applied, even when the terminal's builder already carries info.
            info.withInfo("contact: " + hasContact() + ", contactless: " + hasContactless() + ", model: " + getModelCode());
            updateInfo(info.build());
            LOG.info("Done, get state");
            updateState(terminal.getState());
        }
        TerminalOperation operation = operations.poll(1, TimeUnit.MINUTES);
        if (operation != null) {
            LOG.info("Process operation: {}", operation);
            operation.execute();
            LOG.info("Done!");
        } else {
            updateState(terminal.getState());
        }
    }
}
