/*
 * Wraps a fixed bit mask of reader abilities, tested bit by bit with the SUPPORT_MODE_ constants.
 */
package ru.torteza.hdw.dev.crd.contactless;

public class RfidDescriptor {

    public static final int SUPPORT_MODE_NFC = 0x01;
    public static final int SUPPORT_MODE_14443B = 0x02;
    public static final int SUPPORT_MODE_ICODE = 0x04;

    private final int abilities;

    public RfidDescriptor(int abilities) {
        this.abilities = abilities;
    }

    /**
     * Определяет поддерживается ли устройством выполнение операции
     *
     * @param feature операция см. SUPPORT_MODE_..
     * @return true если поддерживается иначе false
     */
    public final boolean isFeatureSupport(int feature) {
        // Bitwise AND: abilities 0x05 with feature 0x04 gives 0x04, so true, and with 0x02 gives
        // 0, so false; a combined feature such as 0x03 is true when either bit is set.
        return (abilities & feature) > 0;
    }

    @Override
    public String toString() {
        return "Description{" +
                "MODE_ICODE = " + isFeatureSupport(SUPPORT_MODE_ICODE) +
                "  MODE_14443B = " + isFeatureSupport(SUPPORT_MODE_14443B) +
                "  MODE_NFC = " + isFeatureSupport(SUPPORT_MODE_NFC) +
                '}';
    }

}
