/*
 * Immutable result of one scan: the MRZ data, which must be present, plus optional page data, page
 * image and face image.
 */
package ru.torteza.hardware.scanner;

import java.awt.image.BufferedImage;

/**
 * Результат сканирования документа
 */
public class DocScannerResult {
    private final DocumentData mrzData;
    private final DocumentData pageData;
    private final BufferedImage pageImage;
    private final BufferedImage faceImage;

    /**
     * Only mrzData is checked; the other three may be null.
     */
    public DocScannerResult(DocumentData mrzData, DocumentData pageData,
                            BufferedImage pageImage,
                            BufferedImage faceImage) {
        if (mrzData == null) {
            throw new IllegalArgumentException("Mrz Data is null");
        }

        this.mrzData = mrzData;
        this.pageData = pageData;
        this.pageImage = pageImage;
        this.faceImage = faceImage;
    }

    public DocumentData getMrzData() {
        return mrzData;
    }

    public DocumentData getPageData() {
        return pageData;
    }

    public BufferedImage getPageImage() {
        return pageImage;
    }

    public BufferedImage getFaceImage() {
        return faceImage;
    }

    @Override
    public String toString() {
        // Images appear only as present or null, so logs show whether each image is there and
        // nothing more.
        return "DocScannerResult{" +
                "mrzData=" + mrzData +
                ", pageData=" + pageData +
                ", pageImage=" + (pageImage == null ? null : "exist") +
                ", faceImage=" + (faceImage == null ? null : "exist") +
                '}';
    }
}
