/*
 * Holds the fields decoded from a terminal authorization reply as an immutable value. The
 * constructor checks the fields that must be present. The getters expose only the fields used to
 * build a payment result, while equality, hashing and the text form cover all of them.
 * UcsParser.parseAuthResponse builds these objects, and ResponseDispatcher hands them to listeners
 * through onAuthResponse.
 */
package ru.torteza.pos.ucs;

import java.util.Date;
import java.util.Objects;

import ru.torteza.io.ByteUtil.AsciiUtil;

class AuthRespData {
    private final UCS.TransactionType operationCode;
    private final long sum;
    private final int currencyCode;
    private final Date date;
    private final String merchantId;
    private final String rrn;
    private final String responseCode;
    private final String confirmCode;
    private final String cardDetails;
    private final String cardType;
    private final String message;
    private final String addData;

    /**
     * Only operationCode, sum, currencyCode, date, rrn and responseCode are checked. merchId,
     * confirmCode, cardDetails, cardType, message and addData may be null, which the parser
     * produces for an empty ESC-ended field or a missing trailing part.
     */
    AuthRespData(UCS.TransactionType operationCode, long sum, int currencyCode, Date date, String merchId,
                 String rrn, String responseCode, String confirmCode, String cardDetails, String cardType,
                 String message, String addData) {
        if(operationCode == null)
            throw new IllegalArgumentException("Operation code is null");
        if(sum < 0L)
            throw new IllegalArgumentException("Sum must be positive");
        if(currencyCode < 0)
            throw new IllegalArgumentException("Currency code must be positive");
        if(date == null)
            throw new IllegalArgumentException("Date is null");
        // The reference number is tested byte by byte with AsciiUtil.isAllDigits, so a value
        // holding spaces or letters is rejected before any field is stored.
        if(rrn == null || !AsciiUtil.isAllDigits(rrn.getBytes()))
            throw new IllegalArgumentException("Wrong unique reference number value");
        if(responseCode == null)
            throw new IllegalArgumentException("Response code is null");
        this.operationCode = operationCode;
        this.sum = sum;
        this.currencyCode = currencyCode;
        this.date = date;
        this.merchantId = merchId;
        this.rrn = rrn;
        this.responseCode = responseCode;
        this.confirmCode = confirmCode;
        this.cardDetails = cardDetails;
        this.cardType = cardType;
        this.message = message;
        this.addData = addData;
    }

    Date getDate() {
        return this.date;
    }

    String getMerchantId() {
        return this.merchantId;
    }

    String getRrn() {
        return this.rrn;
    }

    String getResponseCode() {
        return this.responseCode;
    }

    String getCardDetails() {
        return this.cardDetails;
    }

    String getCardType() {
        return this.cardType;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            AuthRespData that = (AuthRespData)o;
            // Compares the primitives first, then operationCode by reference, then every object
            // field with Objects.equals, so two null fields count as equal.
            return this.sum != that.sum?false:(this.currencyCode != that.currencyCode?false:(this.operationCode != that.operationCode?false:(!Objects.equals(this.date, that.date)?false:(!Objects.equals(this.merchantId, that.merchantId)?false:(!Objects.equals(this.rrn, that.rrn)?false:(!Objects.equals(this.responseCode, that.responseCode)?false:(!Objects.equals(this.confirmCode, that.confirmCode)?false:(!Objects.equals(this.cardDetails, that.cardDetails)?false:(!Objects.equals(this.cardType, that.cardType)?false:(!Objects.equals(this.message, that.message)?false:Objects.equals(this.addData, that.addData)))))))))));
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same twelve fields that equals compares, with the primitives boxed, so equal
        // objects produce equal hashes.
        return Objects.hash(new Object[]{this.operationCode, Long.valueOf(this.sum), Integer.valueOf(this.currencyCode), this.date, this.merchantId, this.rrn, this.responseCode, this.confirmCode, this.cardDetails, this.cardType, this.message, this.addData});
    }

    @Override
    public String toString() {
        return "AuthRespData{operationCode=" + this.operationCode + ", sum=" + this.sum + ", currencyCode=" + this.currencyCode + ", date=" + this.date + ", merchantId=\'" + this.merchantId + '\'' + ", rrn=\'" + this.rrn + '\'' + ", responseCode=\'" + this.responseCode + '\'' + ", confirmCode=\'" + this.confirmCode + '\'' + ", cardDetails=\'" + this.cardDetails + '\'' + ", cardType=\'" + this.cardType + '\'' + ", message=\'" + this.message + '\'' + ", addData=\'" + this.addData + '\'' + '}';
    }
}
