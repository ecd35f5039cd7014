/*
 * Carries three sale codes for a product on one storefront: how the product is counted, whether it
 * may be sold at self-checkout, and how weight control applies there. All three fields are final,
 * set once by the constructor and read through getters, with JSON keys from @SerializedName.
 */
package pro.obvarel.model2.sale.product;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import proguard.annotation.Keep;

/**
 * <p>Подробная информация о товаре для конкретной витрины</p>
 */
@Schema(description = "Информация о товаре для конкретной товарной витрины")
@Keep
public class ProductSaleInfoDto {

    @SerializedName("inventoryType")
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED, description = "Тип учета товара:\n0 - Штучный;\n1 - Весовой.", example = "0", allowableValues = "0,1")
    private final int inventoryType;

    @SerializedName("selfSaleType")
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED, description = "Тип продажи:\n0 - Свободная продажа;\n1 - Продажа на КСО только под контролем консультанта (Спиртное, табак);\n2 - Запрет продажи на КСО.", example = "0", allowableValues = "0,1,2")
    private final int selfSaleType;

    @SerializedName("selfWeightControlType")
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED, description = "Тип весового контроля при продаже на КСО:\n0 - Предпочтительно использовать(зависит от настроек кассы и наличия весов);\n1 - Обязательно использовать(Если весов нет или они неисправны, то товар не удастся продать);\n2 - Не использовать (Продавать без весового контроля).", example = "0", allowableValues = "0,1,2")
    private final int selfWeightControlType;

    /**
     * Stores the three codes as given, without checking them against the values the schema allows,
     * so a 5 is kept as 5.
     */
    public ProductSaleInfoDto(int inventoryType, int selfSaleType, int selfWeightControlType) {
        this.inventoryType = inventoryType;
        this.selfSaleType = selfSaleType;
        this.selfWeightControlType = selfWeightControlType;
    }

    public int getInventoryType() {
        return inventoryType;
    }

    public int getSelfSaleType() {
        return selfSaleType;
    }

    public int getSelfWeightControlType() {
        return selfWeightControlType;
    }

    @Override
    public String toString() {
        return "ProductSaleInfoDto(inventoryType=" + this.getInventoryType() + ", selfSaleType=" + this.getSelfSaleType() + ", selfWeightControlType=" + this.getSelfWeightControlType() + ")";
    }
}
