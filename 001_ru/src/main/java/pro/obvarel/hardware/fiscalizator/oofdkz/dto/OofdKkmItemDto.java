/*
 * Pairs a commodity with an integer type code for the items list of OofdTradeOperationDto; the
 * code is stored without any range check.
 */
package pro.obvarel.hardware.fiscalizator.oofdkz.dto;

import com.google.gson.annotations.SerializedName;

public class OofdKkmItemDto {
    @SerializedName("type")
    private final int type;
    @SerializedName("commodity")
    private final OofdKkmCommodityDto commodity;

    public OofdKkmItemDto(int type, OofdKkmCommodityDto commodity) {
        this.type = type;
        this.commodity = commodity;
    }

    @Override
    public String toString() {
        return "OofdKkmItemDto{type=" + this.type + ", commodity=" + this.commodity + '}';
    }
}
