/*
 * Generic envelope for the service's JSON replies: Gson fills response_code and response_data, and
 * the caller picks T through the TypeToken it parses with.
 */
package pro.obvarel.hardware.fiscalizator.oofdkz;

import com.google.gson.annotations.SerializedName;

public class Answer<T> {
    @SerializedName("response_code")
    private int responseCode;
    @SerializedName("response_data")
    private T responseData;

    public int getResponseCode() {
        return responseCode;
    }

    public T getResponseData() {
        return responseData;
    }

    @Override
    public String toString() {
        return "Answer{" + "responseCode=" + responseCode + ", responseData=" + responseData + '}';
    }
}
