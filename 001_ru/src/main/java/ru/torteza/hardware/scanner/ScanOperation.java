/*
 * Unit of queued scanner work, plus the listener to fail if the work is dropped.
 */
package ru.torteza.hardware.scanner;

interface ScanOperation {
    void execute();

    ScannerListener getListener();
}
