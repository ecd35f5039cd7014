/*
 * Gives the listener-accepting source and the threads BarcodeReader creates without starting.
 */
package ru.torteza.hdw.dev.barcode;

import java.util.List;

public interface BarcodeDeviceHost {

    BarcodeSource getSource();
    List<Thread> getThreads();
}
