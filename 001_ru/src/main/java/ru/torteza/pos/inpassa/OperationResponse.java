/*
 * Immutable value object for the reply to a card operation such as a sale, with one field for each
 * protocol field the reply can carry. InpassaDevice.execute reads its transaction state to choose
 * between a payment result and an error. On approval, ResponseParser.buildCardPaymentResult
 * receives the whole object. The getters cover the card number, authorization, reference, terminal
 * date, terminal, merchant, state and print data. equals, hashCode and toString cover all twenty
 * fields, with the cryptogram handled as a byte array.
 */
package ru.torteza.pos.inpassa;

import java.util.Arrays;
import java.util.Date;
import java.util.Objects;

import ru.torteza.io.ByteUtil;
import ru.torteza.pos.inpassa.Inpas.OperationCode;
import ru.torteza.pos.inpassa.Inpas.TransactionState;

class OperationResponse {

    /**
     * sum, currencyCode, transactionId and operationId are primitives and so always hold a value.
     * addSum, operationStateTerminal and slipNumber are boxed and may be null.
     */
    private final long sum;
    private final Long addSum;
    private final int currencyCode;
    private final Date dateHost;
    private final String pan;
    private final String authCode;
    private final String rrn;
    private final String hostRespCode;
    private final String addData;
    private final Date dateTerminal;
    private final int transactionId;
    private final OperationCode operationCode;
    private final long operationId;
    private final String terminalId;
    private final String merchantId;
    private final TransactionState transactionState;
    /**
     * The constructor keeps the array it is given, so the response shares that array with the code
     * that built it.
     */
    private final byte[] cryptogram;
    private final String printData;
    private final Integer operationStateTerminal;
    private final Integer slipNumber;

    OperationResponse(long sum, Long addSum, int currencyCode, Date dateHost, String pan,
                      String authCode, String rrn, String hostRespCode, String addData,
                      Date dateTerminal, int transactionId, OperationCode operationCode, long operationId, String terminalId,
                      String merchantId, TransactionState transactionState, byte[] cryptogram, String printData,
                      Integer operationStateTerminal, Integer slipNumber) {
        this.sum = sum;
        this.addSum = addSum;
        this.currencyCode = currencyCode;
        this.dateHost = dateHost;
        this.pan = pan;
        this.authCode = authCode;
        this.rrn = rrn;
        this.hostRespCode = hostRespCode;
        this.addData = addData;
        this.dateTerminal = dateTerminal;
        this.transactionId = transactionId;
        this.operationCode = operationCode;
        this.operationId = operationId;
        this.terminalId = terminalId;
        this.merchantId = merchantId;
        this.transactionState = transactionState;
        this.cryptogram = cryptogram;
        this.printData = printData;
        this.operationStateTerminal = operationStateTerminal;
        this.slipNumber = slipNumber;
    }

    String getPan() {
        return pan;
    }

    String getAuthCode() {
        return authCode;
    }

    String getRrn() {
        return rrn;
    }

    /**
     * Returns the Date instance held by the response.
     */
    Date getDateTerminal() {
        return dateTerminal;
    }

    String getTerminalId() {
        return terminalId;
    }

    String getMerchantId() {
        return merchantId;
    }

    TransactionState getTransactionState() {
        return transactionState;
    }

    String getPrintData() {
        return printData;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        OperationResponse that = (OperationResponse) o;
        // Primitives are compared first with ==. The nullable object fields go through
        // Objects.equals, the enums by identity, and the cryptogram by content with Arrays.equals.
        return sum == that.sum &&
               currencyCode == that.currencyCode &&
               transactionId == that.transactionId &&
               operationId == that.operationId &&
               Objects.equals(addSum, that.addSum) &&
               Objects.equals(dateHost, that.dateHost) &&
               Objects.equals(pan, that.pan) &&
               Objects.equals(authCode, that.authCode) &&
               Objects.equals(rrn, that.rrn) &&
               Objects.equals(hostRespCode, that.hostRespCode) &&
               Objects.equals(addData, that.addData) &&
               Objects.equals(dateTerminal, that.dateTerminal) &&
               operationCode == that.operationCode &&
               Objects.equals(terminalId, that.terminalId) &&
               Objects.equals(merchantId, that.merchantId) &&
               transactionState == that.transactionState &&
               Arrays.equals(cryptogram, that.cryptogram) &&
               Objects.equals(printData, that.printData) &&
               Objects.equals(operationStateTerminal, that.operationStateTerminal) &&
               Objects.equals(slipNumber, that.slipNumber);
    }

    @Override
    public int hashCode() {
        // Objects.hash would hash the array by its identity, so the cryptogram is left out here.
        // It is mixed in below with Arrays.hashCode to match the content comparison in equals.
        int result = Objects.hash(sum, addSum, currencyCode, dateHost, pan, authCode,
                rrn, hostRespCode, addData, dateTerminal, transactionId, operationCode,
                operationId, terminalId, merchantId, transactionState, printData,
                operationStateTerminal, slipNumber);
        // Applies the same 31-multiplier step that Objects.hash uses for each element, so the
        // array content affects the hash like any other field.
        result = 31 * result + Arrays.hashCode(cryptogram);
        return result;
    }

    @Override
    public String toString() {
        // The cryptogram is rendered as hex text through ByteUtil.toHex rather than as an array
        // reference.
        return "OperationResp{" +
               "sum=" + sum +
               ", addSum=" + addSum +
               ", currencyCode=" + currencyCode +
               ", dateHost=" + dateHost +
               ", pan='" + pan + '\'' +
               ", authCode='" + authCode + '\'' +
               ", rrn='" + rrn + '\'' +
               ", hostRespCode='" + hostRespCode + '\'' +
               ", addData='" + addData + '\'' +
               ", dateTerminal=" + dateTerminal +
               ", transactionId=" + transactionId +
               ", operationCode=" + operationCode +
               ", operationId=" + operationId +
               ", terminalId='" + terminalId + '\'' +
               ", merchantId='" + merchantId + '\'' +
               ", transactionState=" + transactionState +
               ", cryptogram=" + ByteUtil.toHex(cryptogram) +
               ", printData='" + printData + '\'' +
               ", operationStateTerminal=" + operationStateTerminal +
               ", slipNumber=" + slipNumber +
               '}';
    }
}
