/*
 * Gson target for a sale reply: the fields are filled by reflection from the JSON keys transId,
 * message and result, and there are no setters.
 */
package ru.torteza.pos.pax;

import com.google.gson.annotations.SerializedName;

class PaySaleResult {
    @SerializedName("transId")
    private String transId;
    @SerializedName("message")
    private String message;
    @SerializedName("result")
    private String result;

    public String getTransId() {
        return transId;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Success holds only when result equals "success", ignoring case; a missing or null result
     * counts as failure.
     */
    public boolean isSuccess() {
        return "success".equalsIgnoreCase(result);
    }

    @Override
    public String toString() {
        return "PaySaleResult{" +
                "transId='" + transId + '\'' +
                ", message='" + message + '\'' +
                ", result='" + result + '\'' +
                '}';
    }
}
