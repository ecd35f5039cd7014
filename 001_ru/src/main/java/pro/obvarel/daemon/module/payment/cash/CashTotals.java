/*
 * Immutable totals of one cash intake, holding deposited, transfer and excess sums; the cash code
 * fills only deposited and passes null for the other two. The SerializedName annotations fix the
 * JSON names Gson uses for these fields.
 */
package pro.obvarel.daemon.module.payment.cash;

import com.google.gson.annotations.SerializedName;

import ru.ralriro.currency.Sum;

/**
 * Итоги приема наличности
 */
public class CashTotals {


    public CashTotals(Sum deposited, Sum transfer, Sum excess) {
        this.deposited = deposited;
        this.transfer = transfer;
        this.excess = excess;
    }

    @SerializedName("deposited")
    private final Sum deposited;

    @SerializedName("transfer")
    private final Sum transfer;

    @SerializedName("excess")
    private final Sum excess;

    @Override
    public String toString() {
        return "CashTotals{" +
            "deposited=" + deposited +
            ", transfer=" + transfer +
            ", excess=" + excess +
            '}';
    }
}
