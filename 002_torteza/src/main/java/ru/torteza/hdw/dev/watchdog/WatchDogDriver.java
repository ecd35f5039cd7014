/*
 * Gives access to a driver's watchdog device and its threads.
 */
package ru.torteza.hdw.dev.watchdog;

import java.util.List;

public interface WatchDogDriver {
    WatchDog getWatchDog();
    List<Thread> getThreads();
}
