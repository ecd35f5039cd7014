/*
 * Immutable payload of a successful recognition, sent over WebSocket. It holds the MRZ data and
 * page data, plus the absolute paths of the saved page and face images. Each path is null when
 * that image was absent or could not be saved.
 */
package pro.obvarel.daemon.web.core.docreader;

import com.google.gson.annotations.SerializedName;

import ru.torteza.hardware.scanner.DocumentData;

class RecognizeResult {

    @SerializedName("mrzData")
    private final DocumentData mrzData;
    @SerializedName("pageData")
    private final DocumentData pageData;
    /**
     * Images travel as paths to PNG files on disk, not as pixel data.
     */
    @SerializedName("pageImage")
    private final String pageImage;
    @SerializedName("faceImage")
    private final String faceImage;

    public RecognizeResult(DocumentData mrzData, DocumentData pageData, String pageImage, String faceImage) {
        this.mrzData = mrzData;
        this.pageData = pageData;
        this.pageImage = pageImage;
        this.faceImage = faceImage;
    }

    @Override
    public String toString() {
        return "RecognizeResult{" +
                "mrzData=" + mrzData +
                ", pageData=" + pageData +
                ", pageImage='" + pageImage + '\'' +
                ", faceImage='" + faceImage + '\'' +
                '}';
    }
}
