/*
 * Immutable message recording a client's action on a rented item: which session, which rental
 * operation, and whether the item is taken or returned. All fields are final and set once in the
 * constructor, and Gson writes them under "sessionId", "id" and "type".
 */
package pro.obvarel.model.point.postamat.rent.action;

import java.util.UUID;

/**
 * Действие клиента над арендуемым предметом
 */
@io.swagger.v3.oas.annotations.media.Schema(description = "Действие клиента над арендуемым предметом")
public class RentClientAction {
    @io.swagger.v3.oas.annotations.media.Schema(description = "Уникальный ключ сессии", example = "1b07c6f9-a3dd-40b0-90c5-9bf89e34a7e6", requiredMode = io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED)
    @com.google.gson.annotations.SerializedName("sessionId")
    private final UUID sessionId;
    @io.swagger.v3.oas.annotations.media.Schema(description = "Уникальный идентификатор операции аренды", example = "1", requiredMode = io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED)
    @com.google.gson.annotations.SerializedName("id")
    private final long id;


    /**
     * 0 means receiving the item and 1 returning it; the constructor accepts any int, so callers
     * must keep to these two codes.
     */
    @io.swagger.v3.oas.annotations.media.Schema(description = "Тип действия:\n" +
            "0 - Получение;\n" +
            "1 - Возврат.",
            example = "0", allowableValues = "0,1", requiredMode = io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED)
    @com.google.gson.annotations.SerializedName("type")
    private final int type;

    /**
     * Arguments are stored as given without checks, so a null sessionId stays null.
     */
    public RentClientAction(UUID sessionId, long id, int type) {
        this.id = id;
        this.sessionId = sessionId;
        this.type = type;
    }

    @Override
    public String toString() {
        return "RentClientActionDto{" +
                "sessionId=" + sessionId +
                ", id=" + id +
                ", type=" + type +
                '}';
    }
}
