package ru.torteza.hdw.dev.printer;

import ru.torteza.hdw.base.Device;
import ru.torteza.hdw.dev.printer.driver.PrinterJob2;

/**
 * Device that reports its printer class and accepts print jobs.
 */
public interface PrinterEventHandler extends Device {

    int getPrinterClass();

    void addJob(PrinterJob2 printJob);

}
