/*
 * Immutable description of one sold line item, serialized by Gson under the annotated JSON names
 * and wrapped by OofdKkmItemDto. The constructor stores the values as given. It does not check
 * that sum matches quantity times price, and it keeps the taxes and auxiliary list references it
 * receives, so later changes to those lists show up in this object.
 */
package pro.obvarel.hardware.fiscalizator.oofdkz.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OofdKkmCommodityDto {
    @SerializedName("name")
    private final String name;
    @SerializedName("section_code")
    private final String sectionCode;
    @SerializedName("quantity")
    private final double quantity;
    @SerializedName("price")
    private final double price;
    @SerializedName("sum")
    private final double sum;
    @SerializedName("taxes")
    private final List<OofdTaxDto> taxes;
    @SerializedName("auxiliary")
    private final List<Object> auxiliary;

    public OofdKkmCommodityDto(String name, String sectionCode, double quantity, double price, double sum, List<OofdTaxDto> taxes, List<Object> auxiliary) {
        this.name = name;
        this.sectionCode = sectionCode;
        this.quantity = quantity;
        this.price = price;
        this.sum = sum;
        this.taxes = taxes;
        this.auxiliary = auxiliary;
    }

    @Override
    public String toString() {
        return "OofdKkmCommodityDto{name='" + this.name + '\'' + ", sectionCode='" + this.sectionCode + '\'' + ", quantity=" + this.quantity + ", price=" + this.price + ", sum=" + this.sum + ", taxes=" + this.taxes + ", auxiliary=" + this.auxiliary + '}';
    }
}
