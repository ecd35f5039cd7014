/*
 * Immutable set of dispenser options: main and reject box capacity, reject timeout, whether a
 * barcode scanner is present, and whether barcodes are checked. DEFAULT uses 100, 20 and 30 with
 * both flags off. The constructor stores the values without range checks, unlike
 * Capacity.validate.
 */
package ru.torteza.hdw.dev.cvd;

public class CvdOptions {
    /**
     * The arguments follow the constructor order: main capacity 100, reject capacity 20, reject
     * timeout 30, no scanner and no barcode check.
     */
    public static final CvdOptions DEFAULT = new CvdOptions(100, 20, 30, false, false);

    private final int mainBoxCapacity;
    private final int rejectBoxCapacity;
    private final int rejectTimeout;
    private final boolean hasBarcodeScanner;
    private final boolean checkBarcode;

    /**
     * There is no validation, so any int, including a negative one, is kept as given.
     */
    public CvdOptions(int mainBoxCapacity, int rejectBoxCapacity, int rejectTimeout, boolean hasBarcodeScanner, boolean checkBarcode) {
        this.mainBoxCapacity = mainBoxCapacity;
        this.rejectBoxCapacity = rejectBoxCapacity;
        this.rejectTimeout = rejectTimeout;
        this.hasBarcodeScanner = hasBarcodeScanner;
        this.checkBarcode = checkBarcode;
    }

    public int getMainBoxCapacity() {
        return mainBoxCapacity;
    }

    public int getRejectBoxCapacity() {
        return rejectBoxCapacity;
    }

    public int getRejectTimeout() {
        return rejectTimeout;
    }

    public boolean isCheckBarcode() {
        return checkBarcode;
    }

    public boolean isHasBarcodeScanner() {
        return hasBarcodeScanner;
    }

    @Override
    public String toString() {
        return "CvdOptions{" +
                "mainBoxCapacity=" + mainBoxCapacity +
                ", rejectBoxCapacity=" + rejectBoxCapacity +
                ", rejectTimeout=" + rejectTimeout +
                ", hasBarcodeScanner=" + hasBarcodeScanner +
                ", checkBarcode=" + checkBarcode +
                '}';
    }
}
