/*
 * Immutable record of a client's rating of a parcel handover, tied to a session and an operation.
 * Gson writes it out under the keys sessionId, operationId and rate, and the Swagger annotations
 * describe the same shape for the API schema.
 */
package pro.obvarel.model.point.postamat.dto;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.UUID;

@Schema(description = "Оценка выдачи клиенту")
public class ExtractClientRateDto {

    @Schema(description = "Уникальный ключ сессии", requiredMode = Schema.RequiredMode.REQUIRED, example = "1b07c6f9-a3dd-40b0-90c5-9bf89e34a7e6")
    @SerializedName("sessionId")
    private final UUID sessionId;

    @Schema(description = "Уникальный идентификатор операция получения посылки клиентом", requiredMode = Schema.RequiredMode.REQUIRED, example = "1")
    @SerializedName("operationId")
    private final long operationId;

    @Schema(description = "Оценка выдачи в градации от 1 до 5", requiredMode = Schema.RequiredMode.REQUIRED, example = "5", allowableValues = "1,2,3,4,5")
    @SerializedName("rate")
    private final int rate;

    /**
     * Stores the values as given; the 1 to 5 range exists only in the schema, so a rate of 0 or 7
     * is kept unchanged.
     */
    public ExtractClientRateDto(UUID sessionId, long operationId, int rate) {
        this.sessionId = sessionId;
        this.operationId = operationId;
        this.rate = rate;
    }

    @Override
    public String toString() {
        return "ExtractClientRateDto{" +
                "sessionId=" + sessionId +
                ", operationId=" + operationId +
                ", rate=" + rate +
                '}';
    }
}
