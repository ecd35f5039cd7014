/*
 * Holds one file to print and checks it when it is built. Only a PDF mime type, an encoding of
 * "none" or "base64", and 1 to 10 copies are accepted; anything else throws
 * IllegalArgumentException. The mime type and encoding are stored in lower case, so the getters
 * return the normalized form.
 */
package ru.torteza.hdw.dev.printer.document;

import java.io.File;
import java.util.Locale;

public class DocumentFile {

    private final File file;
    private final String mimeType;
    private final String encoding;
    private final int numberOfCopies;

    public DocumentFile(File file, String mimeType, String encoding, int numberOfCopies) {
        if (file == null) {
            throw new IllegalArgumentException("File is null");
        }

        if (mimeType == null) {
            throw new IllegalArgumentException("Mime type is not set");
        }

        if (encoding == null) {
            throw new IllegalArgumentException("Encoding is not set");
        }

        // Locale.ENGLISH keeps the lower-casing independent of the default locale, so
        // "APPLICATION/PDF" becomes "application/pdf" and passes the check.
        String mType = mimeType.toLowerCase(Locale.ENGLISH);

        if (!("application/pdf".equals(mType))) {
            throw new IllegalArgumentException("Wrong mime-type: " + mType);
        }

        String enc = encoding.toLowerCase(Locale.ENGLISH);

        // Matching is done on the lower-cased value, so "BASE64" is accepted and stored as
        // "base64".
        if (!("none".equals(enc)) && !("base64".equals(enc))) {
            throw new IllegalArgumentException("Wrong encoding: " + enc);
        }

        // The bounds are inclusive, so 1 and 10 pass while 0 and 11 throw.
        if ((numberOfCopies <= 0) || (numberOfCopies > 10)) {
            throw new IllegalArgumentException("NumberCopies has wrong value: " + numberOfCopies);
        }

        this.file = file;
        this.mimeType = mType;
        this.encoding = enc;
        this.numberOfCopies = numberOfCopies;
    }

    public File getFile() {
        return file;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getEncoding() {
        return encoding;
    }

    public int getNumberOfCopies() {
        return numberOfCopies;
    }

    @Override
    public String toString() {
        return "FileDocument{" +
                "file='" + file + "', " +
                "mimeType='" + mimeType + "', " +
                "encoding='" + encoding + "', " +
                "numberCopies=" + numberOfCopies +
                "}";
    }
}
