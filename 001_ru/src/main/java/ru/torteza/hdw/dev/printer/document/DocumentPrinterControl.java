/*
 * Operations for callers of a document printer: reading and changing the paper count, and adding
 * jobs.
 */
package ru.torteza.hdw.dev.printer.document;

import ru.torteza.hdw.base.Device;

public interface DocumentPrinterControl extends Device {

    int getPaperCount();

    void addJob(DocumentJob documentJob);

    void setPaperCount(int count);

    void addPaperCount(int count);
}
