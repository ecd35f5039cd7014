/*
 * Result of creating a dispenser: the dispenser plus the list of threads that come with it.
 */
package ru.torteza.hdw.dev.cvd;

import java.util.List;

public interface DispenserHandle {
    CardDispenser getDispenser();
    List<Thread> getThreads();
}
