/*
 * Pairs an AbstractDocumentPrinter with one thread, named "drv(docprn)", that runs its loop. The
 * thread is created but not started here. Jobs can be queued before it starts, but none are
 * printed until the owner starts it.
 */
package ru.torteza.hdw.dev.printer.document;

import java.util.LinkedList;
import java.util.List;

class ThreadedPrinterHolder implements PrinterHolder {

    private final AbstractDocumentPrinter printer;
    private final List<Thread> threads;

    public ThreadedPrinterHolder(AbstractDocumentPrinter printer) {
        this.printer = printer;
        this.threads = new LinkedList<Thread>();

        threads.add(new Thread(printer, "drv(docprn)"));
    }

    @Override
    public DocumentPrinterControl getPrinter() {
        return printer;
    }

    @Override
    public List<Thread> getThreads() {
        // Returns the internal list itself rather than a copy.
        return threads;
    }

}
