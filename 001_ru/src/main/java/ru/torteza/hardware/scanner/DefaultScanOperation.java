/*
 * Queue entry that pairs a scan task with the ScannerApi that runs it. execute hands the task and
 * the problem callback to processJob on the driver thread. getListener lets the driver call
 * onError for the task if the task is dropped.
 */
package ru.torteza.hardware.scanner;

import java.util.function.Consumer;

import ru.torteza.hardware.scanner.api.ScannerApi;

class DefaultScanOperation implements ScanOperation {
    private final ScannerApi api;
    private final DocScannerTask scannerTask;
    private final Consumer<String> callback;

    public DefaultScanOperation(
            ScannerApi api, DocScannerTask scannerTask,
            Consumer<String> callback) {
        this.api = api;
        this.scannerTask = scannerTask;
        this.callback = callback;
    }

    @Override
    public void execute() {
        api.processJob(scannerTask, callback);
    }

    @Override
    public ScannerListener getListener() {
        return scannerTask.getListener();
    }

    @Override
    public String toString() {
        return "ScanOperation{" +
                "scannerTask=" + scannerTask +
                '}';
    }
}
