/*
 * A Device that reports a short printer class and accepts PrinterJob objects.
 */
package ru.torteza.hdw.dev.printer;

import ru.torteza.hdw.base.Device;
import ru.torteza.hdw.dev.printer.spooler.PrinterJob;

public interface PrintSpooler extends Device {

    short getPrinterClass();

    void print(PrinterJob job);

}
