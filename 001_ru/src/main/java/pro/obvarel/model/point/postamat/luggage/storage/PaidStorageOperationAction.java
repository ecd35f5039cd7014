/*
 * Requests an action on an existing paid storage operation, identified by its id within a session:
 * opening the cell for access or removing the items for good. The fields are final and set once in
 * the constructor, which checks id and sessionId.
 */
package pro.obvarel.model.point.postamat.luggage.storage;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.UUID;

import pro.obvarel.util2.Preconditions;

@Schema(description = "Создание действий над операцией платного хранения")
public class PaidStorageOperationAction {
    @Schema(description = "Уникальный идентификатор операции платного хранения", example = "1", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("id")
    private final long id;

    @Schema(
            description = "Уникальный ключ сессии",
            example = "1b07c6f9-a3dd-40b0-90c5-9bf89e34a7e6",
            requiredMode = Schema.RequiredMode.REQUIRED
    )
    @SerializedName("sessionId")
    private final UUID sessionId;

    /**
     * Only 0 and 1 are documented, but the constructor does not check type, so any int is stored
     * as given.
     */
    @Schema(
            description = """
                    Тип действия:
                    0 - доступ к ячейке;
                    1 - извлечение вещей (окончательное).""",
            example = "0",
            allowableValues = "0,1",
            requiredMode = Schema.RequiredMode.REQUIRED
    )
    @SerializedName("type")
    private final int type;

    public PaidStorageOperationAction(long id, UUID sessionId, int type) {
        // The checks run before any assignment and only in this constructor, with id checked first
        // and then sessionId.
        Preconditions.requirePositive(id, "id");
        Preconditions.requireNotNull(sessionId, "sessionId");

        this.id = id;
        this.sessionId = sessionId;
        this.type = type;
    }

    @Override
    public String toString() {
        return "LuggagePaidOperationActionDto{" +
                "id=" +
                id +
                ", sessionId=" +
                sessionId +
                ", type=" +
                type +
                '}';
    }
}
