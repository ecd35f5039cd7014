/*
 * Describes a trade-scales profile as a name plus an untyped list of items, both bound to Gson
 * JSON keys. The class has no getters and shows its data only through toString.
 */
package pro.obvarel.model.tradescales;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import pro.obvarel.annotation.Operation;

/**
 * Профиль торговых весов
 */
@Operation(name = "tradeScalesProfile")
@Schema(description = "Профиль торговых весов")
public class TradeScalesProfileDto {

    @SerializedName("name")
    @Schema(description = "Название профиля торговых весов", requiredMode = Schema.RequiredMode.REQUIRED, example = "Базовый профиль")
    private String name;

    /**
     * The schema marks only name as required, so items may be absent and then stays null.
     */
    @SerializedName("items")
    @Schema(description = "Список элементов профиля торговых весов")
    private List<Object> items;

    @Override
    public String toString() {
        return "TradeScalesProfileDto{" +
                "name='" + name + '\'' +
                ", items=" + items +
                '}';
    }
}
