/*
 * Immutable receipt amounts for serialization. total is a primitive double and so always has a
 * value, while taken and change are boxed and can be null.
 */
package pro.obvarel.hardware.fiscalizator.oofdkz.dto;

import com.google.gson.annotations.SerializedName;

public class OofdAmountDto {
    @SerializedName("total")
    private final double total;
    @SerializedName("taken")
    private final Double taken;
    @SerializedName("change")
    private final Double change;

    /**
     * Total-only form: taken and change stay null.
     */
    public OofdAmountDto(double total) {
        this(total, null, null);
    }

    public OofdAmountDto(double total, Double taken, Double change) {
        this.total = total;
        this.taken = taken;
        this.change = change;
    }

    public double getTotal() {
        return total;
    }

    public Double getTaken() {
        return taken;
    }

    public Double getChange() {
        return change;
    }

    @Override
    public String toString() {
        return "OofdAmountDto(total=" + this.getTotal() + ", taken=" + this.getTaken() + ", change=" + this.getChange() + ")";
    }
}
