/*
 * Scanner contract: accept a scan task, on top of Device's common behaviour.
 */
package ru.torteza.hardware.scanner;

import ru.torteza.hdw.base.Device;

/**
 * Сканер документов
 */
public interface DocScanner2 extends Device {
    void startTask(DocScannerTask task)
            throws TortezaDocScannerException;
}
