/*
 * Immutable payment entry holding a type code and an amount, built for serialization.
 */
package pro.obvarel.hardware.fiscalizator.oofdkz.dto;

import com.google.gson.annotations.SerializedName;

public class OofdPaymentDto {
    @SerializedName("type")
    private final int type;
    @SerializedName("sum")
    private final double sum;

    public OofdPaymentDto(int type, double sum) {
        // Zero and negative sums are rejected with IllegalArgumentException, so 0.0 throws while
        // 0.01 is accepted.
        if (sum <= 0.0D) {
            throw new IllegalArgumentException("Wrong sum: " + sum);
        } else {
            this.type = type;
            this.sum = sum;
        }
    }

    @Override
    public String toString() {
        return "OofdPaymentDto{type=" + this.type + ", sum=" + this.sum + '}';
    }
}
