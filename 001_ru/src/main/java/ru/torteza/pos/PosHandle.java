/*
 * Bundles a created POS device with its lifecycle and worker threads.
 */
package ru.torteza.pos;

import java.util.List;

import ru.torteza.hdw.dev.Lifecycle;

public interface PosHandle {
    PosDevice getPos();

    Lifecycle getHardware();

    List<Thread> getWorkerThreads();
}
