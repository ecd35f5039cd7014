package ru.torteza.hdw.dev.printer.spooler;

import ru.torteza.hdw.dev.printer.PrintModule;

/**
 * Задача в очереди печати
 */
public interface PrinterJob {
    /**
     * Called on the spooler's single worker thread, one job at a time.
     */
    void print(PrintModule printer);
}
