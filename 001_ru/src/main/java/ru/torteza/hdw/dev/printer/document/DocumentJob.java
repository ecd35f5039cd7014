/*
 * Print job made of a non-empty list of DocumentFile entries and a listener that may be null;
 * AbstractDocumentPrinter queues and prints these.
 */
package ru.torteza.hdw.dev.printer.document;

import java.util.List;

public class DocumentJob {

    private final List<DocumentFile> documents;
    private final DocumentJobListener listener;

    public DocumentJob(List<DocumentFile> documents, DocumentJobListener listener) {
        if ((documents == null) || (documents.isEmpty())) {
            throw new IllegalArgumentException("Documents is null or empty");
        }

        // The caller's list is stored as given, so later changes the caller makes to it show up in
        // the job.
        this.documents = documents;
        this.listener = listener;
    }

    public List<DocumentFile> getDocuments() {
        return documents;
    }

    @Override
    public String toString() {
        return "DocumentJob{" +
                "documents=" + documents + ", " +
                "listener=" + listener + "}";
    }

    /**
     * The listener interface declares no methods.
     */
    public static interface DocumentJobListener {

    }
}
