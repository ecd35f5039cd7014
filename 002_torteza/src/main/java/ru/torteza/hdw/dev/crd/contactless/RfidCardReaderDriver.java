/*
 * Driver handle exposing its RfidCardReader and the threads the driver needs.
 */
package ru.torteza.hdw.dev.crd.contactless;

import java.util.List;

import ru.torteza.hdw.base.Device;

public interface RfidCardReaderDriver extends Device {
    RfidCardReader getCardReader();

    List<Thread> getThreads();
}
