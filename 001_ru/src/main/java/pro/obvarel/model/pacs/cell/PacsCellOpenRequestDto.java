/*
 * Extends the base rental-uuid request with a session key and an action code. All three values are
 * set once in the constructor, and Gson serializes the inherited uuid together with the two fields
 * declared here.
 */
package pro.obvarel.model.pacs.cell;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.UUID;

import pro.obvarel.model.pacs.PacsUuidRequestDto;

/**
 * Запрос клиента СКУД для открытия или освобождения ячейки
 */
public class PacsCellOpenRequestDto extends PacsUuidRequestDto {

    /**
     * Уникальный ключ сессии
     */
    @SerializedName("sessionId")
    @Schema(description = "Уникальный ключ сессии", example = "1b07c6f9-a3dd-40b0-90c5-9bf89e34a7e6", requiredMode = Schema.RequiredMode.REQUIRED)
    private final UUID sessionId;

    /**
     * Тип действия
     */
    @SerializedName("type")
    @Schema(description = """
            Тип действия:
            0 - Освободить ячейку
            1 - Открыть ячейку""", example = "0", allowableValues = "0,1", requiredMode = Schema.RequiredMode.REQUIRED)
    private final int type;

    /**
     * The sessionKey argument becomes the field sent as sessionId. type is stored as given without
     * a check, so callers must keep to the values 0 and 1 that the schema allows.
     */
    public PacsCellOpenRequestDto(UUID uuid, UUID sessionKey, int type) {
        super(uuid);
        this.sessionId = sessionKey;
        this.type = type;
    }

    /**
     * Prints only the two fields declared in this class, and the inherited uuid does not appear.
     */
    @Override
    public String toString() {
        return "PacsCellOpenRequestDto{" +
                "sessionId=" + sessionId +
                ", type=" + type +
                '}';
    }
}
