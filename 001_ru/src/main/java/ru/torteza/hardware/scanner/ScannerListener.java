/*
 * Receives a scan's outcome: a result or a bare error signal.
 */
package ru.torteza.hardware.scanner;

public interface ScannerListener {
    void onResult(DocScannerResult result);

    void onError();
}
