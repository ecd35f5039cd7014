/*
 * Immutable tax entry, used both per commodity and per trade operation. It holds the taxation type
 * code, the rate percent, the tax sum, and whether the tax is included in the total sum.
 */
package pro.obvarel.hardware.fiscalizator.oofdkz.dto;

import com.google.gson.annotations.SerializedName;

public class OofdTaxDto {
    @SerializedName("taxation_type")
    private final int taxationType;
    /**
     * percent and sum are float, unlike the double amounts in the other DTOs, so values carry
     * fewer significant digits.
     */
    @SerializedName("percent")
    private final float percent;
    @SerializedName("sum")
    private final float sum;
    @SerializedName("is_in_total_sum")
    private final boolean inTotalSum;

    public OofdTaxDto(int taxationType, float percent, float sum, boolean inTotalSum) {
        this.taxationType = taxationType;
        this.percent = percent;
        this.sum = sum;
        this.inTotalSum = inTotalSum;
    }

    @Override
    public String toString() {
        return "OofdTaxDto{" +
                "taxationType=" + taxationType +
                ", percent=" + percent +
                ", sum=" + sum +
                ", inTotalSum=" + inTotalSum +
                '}';
    }
}
