/*
 * Carries the rental identifier that requests extending this class send under the JSON key uuid.
 */
package pro.obvarel.model.pacs;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.UUID;

/**
 * Базовый запрос клиента СКУД
 */
@Schema(description = "Базовый запрос клиента СКУД")
public class PacsUuidRequestDto {

    /**
     * Идентификатор аренды
     */
    @SerializedName("uuid")
    @Schema(description = "Идентификатор аренды, полученный при проверки клиента во внешней базе СКУД")
    private final UUID uuid;

    /**
     * The uuid is fixed here, since the field is final and has no setter, and a null argument is
     * stored as is.
     */
    public PacsUuidRequestDto(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return "PacsUuidRequestDto{" +
                "uuid=" + uuid +
                '}';
    }
}
