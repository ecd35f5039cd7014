package ru.torteza.hdw.dev.printer.driver;

import java.util.List;

import ru.torteza.hdw.dev.Lifecycle;
import ru.torteza.hdw.dev.printer.PrinterEventHandler;
import ru.torteza.hdw.dev.printer.PrinterListener;

/**
 * What the printer thread offers to its owner: the event handler, fiscal driver, lifecycle and
 * threads.
 */
public interface PrinterAccess {

    PrinterEventHandler getPrinter();

    PrinterListener getFiscalDriver();

    Lifecycle getDevice();

    List<Thread> getThreads();
}
