/*
 * Holds the contents of the emulator's JSON data file: document data as read from the MRZ and from
 * the page, plus paths to a page image and a face image, which Api turns into File objects for
 * loading.
 */
package ru.torteza.hardware.scanner.emulator;

import java.io.File;

import proguard.annotation.Keep;

import ru.torteza.hardware.scanner.DocumentData;

@Keep
public class DocScannerData {
    private final DocumentData mrzData;
    private final DocumentData pageData;
    private final String pageImage;
    private final String faceImage;

    public DocScannerData(DocumentData mrzData,
                          DocumentData pageData,
                          String pageImage,
                          String faceImage) {
        this.mrzData = mrzData;
        this.pageData = pageData;
        this.pageImage = pageImage;
        this.faceImage = faceImage;
    }

    /**
     * A null path yields null, which makes Api.loadImage use its bundled resource; relative paths
     * resolve against the working directory.
     */
    public File getPageImageAsFile() {
        return (pageImage != null) ? new File(pageImage) : null;
    }

    public File getFaceImageAsFile() {
        return (faceImage != null) ? new File(faceImage) : null;
    }

    public DocumentData getMrzData() {
        return mrzData;
    }

    public DocumentData getPageData() {
        return pageData;
    }

    public String getPageImage() {
        return pageImage;
    }

    public String getFaceImage() {
        return faceImage;
    }

    @Override
    public String toString() {
        return "DocScannerData(mrzData=" + this.getMrzData() + ", pageData=" + this.getPageData() + ", pageImage=" + this.getPageImage() + ", faceImage=" + this.getFaceImage() + ")";
    }
}
