package ru.torteza.hdw.dev.printer;

import ru.torteza.hdw.base.Device;
import ru.torteza.hdw.dev.printer.driver.PrinterJob2;

/**
 * Device that reports its line width and accepts print-job state listeners.
 */
public interface PrinterEventHandler extends Device {

    int getLineWidth();

    void addStateListener(PrinterJob2 printJob);

}
