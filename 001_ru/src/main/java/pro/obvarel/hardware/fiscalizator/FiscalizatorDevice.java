/*
 * Pairs a driver with the threads that must run for it.
 */
package pro.obvarel.hardware.fiscalizator;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public interface FiscalizatorDevice {
    FiscalizatorDriver getDriver();

    List<Thread> getThreads();
}
