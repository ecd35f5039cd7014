/*
 * Immutable payment outcome passed to the operation's listener and serialized as "errorCode".
 * isSuccess holds only for code 0, and PaymentModule uses 100 and 101 for SBP failures.
 */
package pro.obvarel.daemon.module.payment;

import com.google.gson.annotations.SerializedName;

/**
 * Результат оплаты
 */
public class PaymentResult {
    /**
     * Код ошибки (0 - успех, не ноль - произошла ошибка)
     */
    @SerializedName("errorCode")
    private final int errorCode;

    public PaymentResult(int errorCode) {
        this.errorCode = errorCode;
    }


    public boolean isSuccess() {
        return errorCode == 0;
    }

    @Override
    public String toString() {
        return "PaymentResult{" +
                "errorCode=" + errorCode +
                '}';
    }
}
