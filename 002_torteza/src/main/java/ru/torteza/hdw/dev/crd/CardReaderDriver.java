package ru.torteza.hdw.dev.crd;

import java.util.List;

/**
 * Connects card reader implementation and user application.
 *
 */
public interface CardReaderDriver {
    /**
     * 
     * @return card reader hardware implementation.
     */
    CardReader getCardReader();

    /**
     * 
     * @return list of threads.
     */
    List<Thread> getThreads();
}
