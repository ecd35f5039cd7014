/*
 * JSON model for a document print call: an id plus a list of items, each naming a file path, MIME
 * type, encoding and copy count. DocumentPrinterHandler turns each item into one DocumentFile.
 */
package pro.obvarel.daemon.web.core.print;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DocumentPrintRequest {

    @SerializedName("id")
    private String id;

    /**
     * Read by the handler without a null check, so a request lacking "documents" fails inside the
     * conversion loop and surfaces as a HandlerException.
     */
    @SerializedName("documents")
    private List<Item> documents;

    public List<Item> getDocuments() {
        return documents;
    }

    @Override
    public String toString() {
        return "DocumentPrintRequest{" +
                "id='" + id + '\'' +
                ", documents=" + documents +
                '}';
    }

    public static class Item {

        @SerializedName("file")
        private String file;

        @SerializedName("mimeType")
        private String mimeType;

        @SerializedName("encoding")
        private String encoding;

        /**
         * Primitive, so an absent key leaves 0 rather than null; the value is passed to
         * DocumentFile unchanged.
         */
        @SerializedName("numberCopies")
        private int numberCopies;

        public String getFile() {
            return file;
        }

        public String getMimeType() {
            return mimeType;
        }

        public String getEncoding() {
            return encoding;
        }

        public int getNumberCopies() {
            return numberCopies;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "file='" + file + '\'' +
                    ", mimeType='" + mimeType + '\'' +
                    ", encoding='" + encoding + '\'' +
                    ", numberCopies=" + numberCopies +
                    '}';
        }
    }
}
