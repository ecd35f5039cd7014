/*
 * Placeholder reader used when a device cannot be opened. Its run method logs the device type,
 * publishes device info with the model "n/a" and sets the creating-error state, then returns, so
 * its thread ends at once. It never calls notifyListeners, so attached listeners receive nothing.
 */
package ru.torteza.hdw.dev.barcode;

import org.slf4j.Logger;

import ru.ralriro.model.hardware.DeviceState;

public class StubBarcodeDevice extends BarcodeReader {
    public StubBarcodeDevice(String type, int number,
                             BarcodeOptions options, BarcodeConverter converter, final Logger log) {
        super(type, number, options, converter, log);
    }

    @Override
    public void run() {

        log.info("Failure stub");
        log.info("Device type: {}", getDeviceId().getType());

        updateInfo(getDeviceInfo());
        updateStatus(DeviceState.STATE_CREATING_ERROR);
    }


    @Override
    protected String getModel() {
        return "n/a";
    }
}
