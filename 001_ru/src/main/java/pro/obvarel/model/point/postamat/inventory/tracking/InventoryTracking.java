/*
 * Records one tracking event on a postamat cell: which door, which action, who started it and
 * which items were involved. Gson fills the fields and nothing validates them, so the ranges in
 * the schema are documentation only.
 */
package pro.obvarel.model.point.postamat.inventory.tracking;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

@Schema(description = "Трэкинг действий товара в ячейке")
public class InventoryTracking {
    @SerializedName("cellDoorId")
    @Schema(description = "Уникальный идентификатор дверцы", requiredMode = Schema.RequiredMode.REQUIRED, example = "150")
    private int cellDoorId;

    /**
     * allowableValues 1,2,3 appears only in the API docs. A payload with 0 or 4 still
     * deserializes, and a missing action reads as 0.
     */
    @SerializedName("action")
    @Schema(description = """
            Тип действия трэкинга:
            1 - Загрузка предмета;
            2 - Извлечение предмета;
            3 - Доступ к ячейке.""", requiredMode =
            Schema.RequiredMode.REQUIRED, example = "1", allowableValues = "1,2,3")
    private int action;

    @SerializedName("trackingPerson")
    @Schema(description = "Персона инициализировавшая трэкинг товара в ячейке", requiredMode = Schema.RequiredMode.REQUIRED)
    private TrackingPerson trackingPerson;

    @SerializedName("items")
    @Schema(description = "Список товаров в ячейке", requiredMode = Schema.RequiredMode.REQUIRED)
    private List<Object> items;

    @Override
    public String toString() {
        // The log label idCellDoor differs from the JSON key cellDoorId, so logs and payloads name
        // the door field differently.
        return "InventoryTrackingDto{" +
                "idCellDoor=" +
                cellDoorId +
                ", action=" +
                action +
                ", trackingPerson=" +
                trackingPerson +
                ", items=" +
                items +
                '}';
    }
}
