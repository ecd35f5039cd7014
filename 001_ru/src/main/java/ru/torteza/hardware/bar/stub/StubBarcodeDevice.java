/*
 * Emulates a barcode reader that produces no data. run publishes device info and status 0 once,
 * and afterwards only the BarcodeScanner listener changes the status, between -7 and 0.
 */
package ru.torteza.hardware.bar.stub;

import org.slf4j.Logger;

import ru.torteza.hdw.dev.barcode.BarcodeConverter;
import ru.torteza.hdw.dev.barcode.BarcodeOptions;
import ru.torteza.hdw.dev.barcode.BarcodeReader;
import ru.torteza.hdw.dev.barcode.BarcodeScanner;

class StubBarcodeDevice extends BarcodeReader {

    private final BarcodeScanner stateListener;

    public StubBarcodeDevice(String type, int controllerSlot, BarcodeOptions opts, BarcodeConverter converter, Logger log) {
        super(type, controllerSlot, opts, converter, log);
        stateListener = new StubStateListener();
    }

    @Override
    protected String getModel() {
        // No model string is reported.
        return null;
    }

    @Override
    public void run() {
        log.info("Run driver");
        updateInfo(getDeviceInfo());
        updateStatus(0);
    }

    /**
     * Слушатель, который по start переводит устройство в состояние отказа,
     * а по stop возвращает в нормальное состояние.
     */
    private class StubStateListener implements BarcodeScanner {
        @Override
        public void start() {
            log.info("to error state");
            updateStatus(-7);
        }

        @Override
        public void stop() {
            log.info("to normal state");
            updateStatus(0);
        }
    }
}
