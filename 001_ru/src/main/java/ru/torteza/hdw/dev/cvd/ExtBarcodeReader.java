/*
 * Hands a barcode from the listener callback to a thread waiting in awaitBarcode, using one lock
 * for both. The waiter calls clearBarcode, then awaitBarcode with a timeout in milliseconds.
 * onBarcode stores the value and wakes every waiter.
 */
package ru.torteza.hdw.dev.cvd;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hdw.dev.barcode.BarcodeListener;

public class ExtBarcodeReader implements BarcodeListener {

    private static final Logger LOG = LoggerFactory.getLogger(ExtBarcodeReader.class.getName());

    private final Object lock = new Object();
    /**
     * Only read or written under the lock, except for the final read in awaitBarcode.
     */
    private String barcode;

    @Override
    public void onBarcode(String barcode) {
        LOG.info("onBarcode: {}", barcode);
        synchronized (lock) {
            this.barcode = barcode;
            lock.notifyAll();
        }
    }

    public void clearBarcode() {
        // Dropping the previous value makes the next awaitBarcode wait instead of returning a
        // barcode left over from an earlier read.
        synchronized (lock) {
            barcode = null;
        }
    }

    public String awaitBarcode(long timeout) throws InterruptedException {
        synchronized (lock) {
            // A barcode already stored is returned at once. Otherwise the thread waits a single
            // time and then returns whatever is present, which is null when nothing arrived. A
            // timeout of 0 waits without limit, as Object.wait does.
            if (barcode == null) {
                lock.wait(timeout);
            }
        }
        return barcode;
    }
}
