package ru.torteza.hdw.dev.cvd;

/**
 * Набор настроек выдачи карт
 */
public class CvdOptions {
    /**
     * Набор настроек по умолчанию.
     */
    public static final CvdOptions DEFAULT = new CvdOptions(100, 20, 30, false, false);
    /**
     * DEFAULT above means 100 main cards, 20 reject cards, timeout 30, no scanner and no barcode
     * check.
     */
    private final int mainBoxCapacity;
    private final int rejectBoxCapacity;
    /**
     * Read and written under the key "timeout" in both CvdSection and the model properties.
     */
    private final int rejectTimeout;
    private final boolean hasBarcodeScanner;
    private final boolean checkBarcode;

    /**
     * @param mainBoxCapacity количество пластиковых карт в основной кассете
     * @param rejectBoxCapacity количество пластиковых карт в бункер бракованных карт, 
     * если данный бункер поддерживается принтером
     * @param hasBarcodeScanner флаг обозначающий наличие дополнительного сканера штрих кода
     * @param checkBarcode флаг обозначающий, что на карте имеется штрих код, который необхоимо прочитать
     */
    public CvdOptions(int mainBoxCapacity, int rejectBoxCapacity, int rejectTimeout, boolean hasBarcodeScanner, boolean checkBarcode) {
        this.mainBoxCapacity = mainBoxCapacity;
        // Zero is what CvdSection uses when no reject capacity is configured, and it then leaves
        // the option out when writing.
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
        return "CvdOptions{" + "mainBoxCapacity=" + mainBoxCapacity + ", rejectBoxCapacity=" + rejectBoxCapacity + ", rejectTimeout=" + rejectTimeout + ", checkBarcode=" + checkBarcode + '}';
    }

}
