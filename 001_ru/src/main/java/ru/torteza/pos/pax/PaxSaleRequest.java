package ru.torteza.pos.pax;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped data of a sale task: the amount as "rubles.kk" and the card entry type.
 */
class PaxSaleRequest {
    @SerializedName("amount")
    private final String amount;
    @SerializedName("type")
    private final String type;

    public PaxSaleRequest(String amount, String type) {
        this.amount = amount;
        this.type = type;
    }

    @Override
    public String toString() {
        return "PaxSaleRequest{" +
                "amount='" + amount + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
