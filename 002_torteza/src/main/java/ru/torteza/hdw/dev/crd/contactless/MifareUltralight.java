/*
 * Card kind addressed by page: subclasses implement authentication with an int key and page reads
 * and writes on top of ContactlessCard.
 */
package ru.torteza.hdw.dev.crd.contactless;

import ru.torteza.hdw.dev.crd.CardReaderException;

public abstract class MifareUltralight extends ContactlessCard{
    public MifareUltralight(byte[] uid) {
        super(uid);
    }

    public abstract void authenticate(int key) throws CardReaderException;


    public abstract byte[] readData(int page) throws CardReaderException;

    public abstract void writeData(int page, byte[] value) throws CardReaderException;
}
