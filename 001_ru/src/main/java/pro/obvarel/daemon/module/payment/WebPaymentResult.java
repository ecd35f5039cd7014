/*
 * Web socket payload for a payment outcome: either success with Data or an error code without
 * data. The three-argument constructor enforces exactly one of these. Code 0 requires data and a
 * nonzero code forbids it, so new WebPaymentResult(0) throws, as does new WebPaymentResult(5,
 * data).
 */
package pro.obvarel.daemon.module.payment;

import com.google.gson.annotations.SerializedName;

public class WebPaymentResult {
    @SerializedName("errorCode")
    private final int errorCode;

    @SerializedName("data")
    private final Data data;

    public WebPaymentResult(int errorCode) {
        this(errorCode, null);
    }

    public WebPaymentResult(Data data) {
        this(0, data);
    }

    public WebPaymentResult(int errorCode, Data data) {
        if (errorCode == 0 && data == null)
            throw new IllegalArgumentException("Data must be set");

        if (errorCode != 0 && data != null)
            throw new IllegalArgumentException("Data must be set null");

        this.errorCode = errorCode;
        this.data = data;
    }

    /**
     * Success details for the client. receiptUrl may be null, and processReceiptType is the 0, 1
     * or 2 that PaymentModule.processPayment computes.
     */
    public static class Data {
        @SerializedName("id")
        private final long dataId;

        @SerializedName("accessCode")
        private final String accessCode;

        @SerializedName("receiptUrl")
        private final String receiptUrl;

        @SerializedName("processReceiptType")
        private final int processReceiptType;

        public Data(long dataId, String accessCode, String receiptUrl, int processReceiptType) {
            this.dataId = dataId;
            this.accessCode = accessCode;
            this.receiptUrl = receiptUrl;
            this.processReceiptType = processReceiptType;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "id=" + dataId +
                    ", accessCode='" + accessCode + '\'' +
                    ", receiptUrl='" + receiptUrl + '\'' +
                    ", processReceiptType=" + processReceiptType +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "WebPaymentResult{" +
                "errorCode=" + errorCode +
                ", data=" + data +
                '}';
    }
}
