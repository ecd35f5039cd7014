/*
 * Gives access to a printer's control interface and the threads that drive it.
 */
package ru.torteza.hdw.dev.printer.document;

import java.util.List;

public interface PrinterHolder {

    DocumentPrinterControl getPrinter();

    List<Thread> getThreads();

}
