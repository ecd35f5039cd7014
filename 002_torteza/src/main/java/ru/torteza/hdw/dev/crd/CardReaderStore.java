package ru.torteza.hdw.dev.crd;

import ru.torteza.hdw.BusyException;

/**
 * Store for all card readers
 */
public interface CardReaderStore {

    /**
     * 
     * @param nonExclusive множественное чтение
     */
    CardReader getCardReader(boolean nonExclusive) throws BusyException;
}
