/*
 * Immutable outcome of a sale that holds a success flag, a transaction id and a free-text message.
 * The message is only searched, lower-cased with the English locale, for fixed phrases that tell
 * customer cancellation and card read errors apart.
 */
package ru.torteza.pos.pax;

import java.util.Locale;

public class PaxSaleResult {
    private final boolean success;
    private final String txnId;
    private final String message;

    public PaxSaleResult(boolean success, String txnId, String message) {
        this.success = success;
        this.txnId = txnId;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getTxnId() {
        return txnId;
    }

    /**
     * A null message gives false here and in isCardReadError.
     */
    public boolean isCanceledByCustomer() {
        return message != null && message.toLowerCase(Locale.ENGLISH).contains("canceled by customer");
    }

    public boolean isCardReadError() {
        return message != null && message.toLowerCase(Locale.ENGLISH).contains("card read error");
    }

    @Override
    public String toString() {
        return "PaxSaleResult{" +
                "success=" + success +
                ", txnId='" + txnId + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
