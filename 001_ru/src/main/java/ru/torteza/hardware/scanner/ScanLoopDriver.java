/*
 * Runs a scanner's work loop. After a 5 second start delay it initialises the ScannerApi, then
 * keeps waiting up to 60 seconds for a queued operation and runs it; when none arrives it
 * refreshes the device state instead. An init failure forces a fresh init on the next pass, and
 * the ScannerApi is closed whenever the loop ends.
 */
package ru.torteza.hardware.scanner;

import java.util.concurrent.TimeUnit;

import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.hardware.scanner.api.ScannerApi;
import ru.torteza.hardware.scanner.factory.DocScannerProperties;

public class ScanLoopDriver extends BaseDocScanner {
    private final DocScannerProperties properties;

    public ScanLoopDriver(String deviceType, ScannerApi api,
                          DocScannerProperties properties) {
        super(deviceType, "1.0.0",
                api);
        this.properties = properties;
    }

    @Override
    protected void scanLoop() throws InterruptedException {
        // False until a step completes and reset after each ScannerInitException, so init runs on
        // the first step and after each failure.
        boolean isInit = false;
        try {
            Thread.sleep(5000L);
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    processStep(!isInit);
                    isInit = true;
                    resetErrors();
                } catch (ScannerInitException e) {
                    logger.error("Error on process", e);
                    isInit = false;
                    handleError(e);
                    // Queued tasks are dropped on an init failure. Each listener still gets
                    // onError, without a result, so callers are not left waiting.
                    drainQueue();
                    sleepRandom(2000, 1000);
                }
            }
        } finally {
            // Also runs when an interrupt, or any exception other than ScannerInitException,
            // leaves the loop.
            api.close();
        }
    }

    private void processStep(boolean init) throws InterruptedException,
                                                          ScannerInitException {
        if (init) {
            logger.info("Try to init");
            api.init();
            logger.info("Done, get device info");

            final DeviceInfo.DeviceInfoBuilder infoBuilder = api.getDeviceInfo();

            // properties may be null, in which case no position is set here.
            if (properties != null) {
                infoBuilder.withPosition(properties.getPosition());
            }

            updateInfo(infoBuilder.build());
            logger.info("Done, get state");
            updateState(api.getState());
        }

        final ScanOperation operation =
                operations.poll(60, TimeUnit.SECONDS);
        if (operation != null) {
            logger.info("Process operation: {}", operation);
            operation.execute();
            logger.info("Done!");
        } else {
            updateState(api.getState());
        }
    }

    private void drainQueue() {
        ScanOperation operation;
        do {
            // Non-blocking poll; the loop ends as soon as the queue is empty.
            operation = operations.poll();
            if (operation != null) {
                logger.error("Kill task: {}", operation);
                operation.getListener().onError();
            }
        } while (operation != null);
    }
}
