/*
 * Gives access to a scanner and the threads its driver needs.
 */
package ru.torteza.hardware.scanner;

import java.util.List;

public interface ScannerDriverProvider {
    DocScanner2 getScanner();

    List<Thread> getThreads();
}
