/*
 * Extends ContactlessCard with block operations: authentication by explicit key bytes or by key
 * type and number, block read and write, and value operations coded by the PICC_ constants, plus a
 * card type fixed at construction.
 */
package ru.torteza.hdw.dev.crd.contactless;

import ru.torteza.hdw.dev.crd.CardReaderException;

public abstract class MifareClassic extends ContactlessCard {
    /**
     * Values for the type passed to the constructor and returned by getType.
     */
    public static final int TYPE_CLASSIC_1k = 1;
    public static final int TYPE_CLASSIC_4k = 4;

    /**
     * Codes for the keyType argument of both authenticate methods.
     */
    public static final int KEY_TYPE_A = 0x60;
    public static final int KEY_TYPE_B = 0x61;

    /**
     * Codes for the operation argument of valueOperation.
     */
    public static final int PICC_DECREMENT = 0xC0;
    public static final int PICC_INCREMENT = 0xC1;
    public static final int PICC_RESTORE = 0xC2;

    private final int type;

    public int getType() {
        return type;
    }

    public MifareClassic(byte[] uid, int type) {
        super(uid);
        this.type = type;
    }

    public abstract void authenticateKey(int sector, byte[] key, int keyType) throws CardReaderException;
    public abstract void authenticateE2(int sector, int keyType, int keyNumber) throws CardReaderException;
    public abstract void writeData(int block, byte[] data) throws CardReaderException;
    public abstract byte[] readData(int block) throws CardReaderException;

    /**
     * Операция со значениям
     *
     * @param operation см. PICC_...
     * @param block     блок со значением
     * @param value     байт массив значения
     * @param trans     блок в который сохранится изменение
     */
    public abstract void valueOperation(int operation, int block, byte value[], int trans) throws CardReaderException;

}
