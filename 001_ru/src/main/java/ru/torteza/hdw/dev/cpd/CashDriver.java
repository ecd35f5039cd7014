/*
 * Exposes a cash-in device, its service controls and its worker threads.
 */
package ru.torteza.hdw.dev.cpd;

import java.util.List;

public interface CashDriver {

    CashInDevice getDevice();

    DriverControl getDriverControl();

    List<Thread> getThreads();

}
