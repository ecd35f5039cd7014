/*
 * Base for barcode devices: a subclass implements run to read the hardware and calls
 * notifyListeners for each complete scan. The constructor rejects null options or logger and
 * creates one thread over this object without starting it, exposed through getThreads.
 * notifyListeners keeps the last accepted barcode and the tick snapshot taken when it was
 * accepted. It drops a repeat inside the ignore-duplicates window, converts what passes and hands
 * it to every listener. This state is not synchronized, so notifyListeners is meant to be called
 * from the reader's own thread.
 */
package ru.torteza.hdw.dev.barcode;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.hdw.base.BaseDevice;
import ru.torteza.hdw.timer.TickSnapshot;
import ru.torteza.hdw.timer.Ticker;

public abstract class BarcodeReader extends BaseDevice implements Runnable, BarcodeSource, BarcodeDeviceHost {
    /**
     * A HashSet keeps one copy of a listener added twice and gives no delivery order.
     */
    private final Set<BarcodeListener> listeners = new HashSet<>();
    private final List<Thread> threads = new LinkedList<>();
    protected final BarcodeOptions options;
    private final BarcodeConverter converter;
    protected final Logger log;

    /**
     * Holds the raw, unconverted text, so duplicate detection compares scans as read, not as
     * converted.
     */
    private String LastBarcode;
    private TickSnapshot duplicateFilter;

    public BarcodeReader(String type,
                         int number,
                         BarcodeOptions options,
                         BarcodeConverter converter, Logger log) {

        super(new ru.ralriro.model.hardware.DeviceId(10, type, number),
                "c2.0.0", log);

        // Taken at construction; since the last barcode starts as null, the first scan is never
        // treated as a duplicate.
        this.duplicateFilter = Ticker.snapshot();

        if (options == null) {
            throw new IllegalArgumentException("BarcodeScannerOptions is null");
        }

        if (log == null) {
            throw new IllegalArgumentException("Logger is null");
        }

        this.log = log;

        this.options = options;
        this.converter = converter;

        // For type "failure-stub" and number 1, the thread is named "drv(failure-stub1)".
        Thread thread = new Thread(this, "drv(" + type + number + ")");

        this.threads.add(thread);
    }

    @Override
    public void addListener(final BarcodeListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener is null");
        }
        listeners.add(listener);
    }

    protected void notifyListeners(String barcode) {
        log.info("Try to notify {}, len={}", barcode, barcode.length());

        // The window is measured from the last accepted scan, not the last seen one. With 500 ms
        // and the same code at 0, 300 and 600 ms, the 300 ms scan is dropped and the 600 ms scan
        // passes. The clock advances in 10 ms steps.
        boolean filtered = barcode.equals(LastBarcode) && !duplicateFilter.hasElapsed(options.getIgnoreDuplicates(), TimeUnit.MILLISECONDS);

        if (filtered) {
            log.info("Ignore duplicate barcode");
        } else {
            // The raw value and the new snapshot are recorded before conversion, so the next
            // comparison uses raw text.
            this.LastBarcode = barcode;
            duplicateFilter = Ticker.snapshot();

            // A null converter, as produced for a blank converter type, passes the raw value
            // through.
            if (converter != null) {
                barcode = converter.convert(barcode);
                log.info("    Converted value->{}", barcode);
            }

            for (final BarcodeListener listener : listeners) {
                listener.onBarcode(barcode);
            }
        }
    }

    @Override
    public BarcodeSource getSource() {
        return this;
    }

    @Override
    public List<Thread> getThreads() {
        return threads;
    }

    /**
     * Readers that can write nothing keep this default and return null.
     */
    public BarcodeOutput getOutput() {
        return null;
    }

    /**
     * The subclass's model string is stored in the port field of the device info.
     */
    protected DeviceInfo getDeviceInfo() {
        DeviceId deviceId = getDeviceId();
        return new DeviceInfo.DeviceInfoBuilder(deviceId.getDeviceClass(), deviceId.getType(), deviceId.getNumber())
                .withPort(getModel())
                .build();
    }

    protected abstract String getModel();
}
