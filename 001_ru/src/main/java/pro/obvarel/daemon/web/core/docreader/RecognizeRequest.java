/*
 * JSON body of a recognize call, read by Gson. A missing documentType key leaves it 0 and a
 * missing countryCode leaves it null, and both are passed unchanged to DocScannerTask.
 */
package pro.obvarel.daemon.web.core.docreader;

import com.google.gson.annotations.SerializedName;

class RecognizeRequest {
    @SerializedName("documentType")
    private int documentType;
    @SerializedName("countryCode")
    private String countryCode;

    public int getDocumentType() {
        return documentType;
    }

    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public String toString() {
        return "RecognizeRequest{" +
                "documentType=" + documentType +
                ", countryCode='" + countryCode + '\'' +
                '}';
    }
}
