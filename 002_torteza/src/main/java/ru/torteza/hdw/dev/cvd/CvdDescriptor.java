package ru.torteza.hdw.dev.cvd;

public class CvdDescriptor {
    /**
     * No feature bits are set, so every isFeatureSupport call returns false.
     */
    public static final CvdDescriptor DEFALT = new CvdDescriptor(0);

    /**
     * Поддержка контейнера бракованных карт
     */
    public static final int FEATURE_REJECT_BOX = 0x01;
    /**
     * Уже имеет дополнительный сканер штрих кода
     */
    public static final int FEATURE_EQUIPPED_BARCODE_SCANNER = 0x02;
    /**
     * Возможна установка дополнительного сканера
     */
    public static final int FEATURE_CAN_EQUIPPED_BARCODE_SCANNER = 0x04;
    /**
     * Установлен модуль RFID
     */
    public static final int FEATURE_EQUIPPED_RFID_MODULE = 0x08;
    /**
     * Возможно установка модуля RFID
     */
    public static final int FEATURE_CAN_EQUIPPED_RFID_MODULE = 0x10;

    private final int features;

    public CvdDescriptor(int features) {
        this.features = features;
    }

    public boolean isFeatureSupport(int feature) {
        // True if any bit of the mask is set: features 0x0A gives true for 0x02 and 0x08, and
        // false for 0x04.
        return (features & feature) > 0;
    }

    @Override
    public String toString() {
        return "CvdDescriptor{" +
                "features=" + features +
                '}';
    }
}
