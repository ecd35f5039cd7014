/*
 * Describes a courier loading parcel boxes into a postamat during a session. Gson fills the
 * fields, and validate() rejects the payload if the session is missing, the operation id is not
 * positive or the box list is absent or empty.
 */
package pro.obvarel.model.point.postamat.courier.operation.load;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.UUID;

import pro.obvarel.validation.json.ObjectNotValidException;
import pro.obvarel.validation.json.Validatable;

@Schema(description = "Загрузка боксов курьером")
public class CourierLoadBoxes implements Validatable {
    /**
     * requiredMode only marks the field in the generated API docs; the actual check happens in
     * validate().
     */
    @Schema(
            description = "Уникальный ключ сессии",
            example = "1b07c6f9-a3dd-40b0-90c5-9bf89e34a7e6",
            requiredMode = Schema.RequiredMode.REQUIRED
    )
    @SerializedName("sessionId")
    private UUID sessionId;

    @Schema(
            description = "Уникальный идентификатор операция загрузки посылки курьером",
            requiredMode = Schema.RequiredMode.REQUIRED,
            example = "1"
    )
    @SerializedName("operationId")
    private long operationId;

    @Schema(description = "Уникальный идентификатор коробки", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("parcelBoxes")
    private List<Object> parcelBoxes;

    @Override
    public void validate() throws ObjectNotValidException {
        if (sessionId == null) {
            throw new ObjectNotValidException("SessionId is null");
        }
        // If operationId is missing from the JSON, the primitive stays 0 and fails here; 1 is the
        // smallest value that passes.
        if (operationId <= 0) {
            throw new ObjectNotValidException("OperationId must be positive");
        }
        if (parcelBoxes == null || parcelBoxes.isEmpty()) {
            throw new ObjectNotValidException("parcelBoxes must be set");
        }
    }

    @Override
    public String toString() {
        return "PostamatCourierLoadBoxesDto{" +
                "sessionId=" +
                sessionId +
                ", operationId=" +
                operationId +
                ", parcelBoxes=" +
                parcelBoxes +
                '}';
    }
}
