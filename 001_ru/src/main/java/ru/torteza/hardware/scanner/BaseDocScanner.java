/*
 * Base for document scanners that run tasks through a ScannerApi. startTask wraps each task in a
 * DefaultScanOperation and queues it for the driver thread, with problem messages routed to
 * notifyProblem.
 */
package ru.torteza.hardware.scanner;

import ru.torteza.hardware.scanner.api.ScannerApi;

public abstract class BaseDocScanner extends ScannerDriver {
    protected final ScannerApi api;

    public BaseDocScanner(String deviceType, String version,
                          ScannerApi api) {
        super(deviceType, version);
        if (api == null) {
            throw new IllegalArgumentException("Api is null");
        }
        this.api = api;
    }

    @Override
    public void startTask(DocScannerTask task) {
        logger.info("Add task: {}", task);
        // A null task is only logged; nothing is queued and nothing is thrown.
        if (task != null) {
            operations.add(new DefaultScanOperation(api, task,
                                                        this::notifyProblem));
        }
    }
}
