/*
 * Immutable holder of the card fields of a sale reply. Each field keeps the text it was given and
 * is read through a plain getter.
 */
package ru.torteza.pos.inpas2;

/**
 * Card data of a sale reply: PAN, operator, authorisation code, RRN, merchant and response text.
 */
public class PaymentData {
    private final String pan;
    private final String operatorName;
    private final String authCode;
    private final String rrn;
    private final String merchantId;
    private final String responseText;

    /**
     * All six parameters are Strings, so swapping two arguments still compiles. The order is pan,
     * operator, authorisation code, RRN, merchant and response text.
     */
    public PaymentData(String pan, String operatorName, String authCode, String rrn, String merchantId, String responseText) {
        this.pan = pan;
        this.operatorName = operatorName;
        this.authCode = authCode;
        this.rrn = rrn;
        this.merchantId = merchantId;
        this.responseText = responseText;
    }

    public String getPan() {
        return pan;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getRrn() {
        return rrn;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getResponseText() {
        return responseText;
    }

    @Override
    public String toString() {
        // Prints every field in full, the PAN included, exactly as it is stored.
        return "PaymentData{" +
                "pan='" + pan + '\'' +
                ", operatorName='" + operatorName + '\'' +
                ", authCode='" + authCode + '\'' +
                ", rrn='" + rrn + '\'' +
                ", merchantId='" + merchantId + '\'' +
                ", responseText='" + responseText + '\'' +
                '}';
    }
}
