/*
 * Immutable message recording a courier's step on a rental item, keyed by session and item id,
 * with a numeric action code. Fields are final and assigned once in the constructor, and Gson
 * serializes them under "sessionId", "id" and "type".
 */
package pro.obvarel.model.point.postamat.rent.action;

import java.util.UUID;

/**
 * Действие курьера над предметом
 */
@io.swagger.v3.oas.annotations.media.Schema(description = "Действие курьера над предметом")
public class RentCourierAction{
    @io.swagger.v3.oas.annotations.media.Schema(description = "Уникальный ключ сессии", example = "1b07c6f9-a3dd-40b0-90c5-9bf89e34a7e6", requiredMode = io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED)
    @com.google.gson.annotations.SerializedName("sessionId")
    private final UUID sessionId;

    /**
     * Unlike RentClientAction, where id names the rental operation, here id names the rental item
     * itself.
     */
    @io.swagger.v3.oas.annotations.media.Schema(description = "Уникальный идентификатор предмета аренды", example = "1", requiredMode = io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED)
    @com.google.gson.annotations.SerializedName("id")
    private final long id;


    /**
     * Codes 0 to 3 mean cell access, loading, extracting, and marking the item fit for further
     * rent; allowableValues documents the range, and the constructor does not enforce it.
     */
    @io.swagger.v3.oas.annotations.media.Schema(description = "Тип действия:\n" +
            "0 - Доступ к ячейке;\n" +
            "1 - Загрузка предмета;\n" +
            "2 - Извлечение предмета;\n" +
            "3 - Пометить пригодным для дальнейшей аренды.", example = "0",
            allowableValues = "0,1,2,3",requiredMode = io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED)
    @com.google.gson.annotations.SerializedName("type")
    private final int type;

    /**
     * Assignment order differs from parameter order but has no effect, as each final field is set
     * exactly once.
     */
    public RentCourierAction(UUID sessionId, long id, int type) {
        this.id = id;
        this.sessionId = sessionId;
        this.type = type;
    }

    @Override
    public String toString() {
        return "RentCourierActionDto{" +
                "sessionId=" + sessionId +
                ", id=" + id +
                ", type=" + type +
                '}';
    }
}
