/*
 * Models an operation a courier has placed into a postamat: the session, the operation type, the
 * postamat service and the loaded boxes. Gson fills the fields, and validate() checks the session,
 * the service id and the box list before the operation is handled.
 */
package pro.obvarel.model.point.postamat.courier.operation.load;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.UUID;

import pro.obvarel.validation.json.ObjectNotValidException;
import pro.obvarel.validation.json.Validatable;

@Schema(description = "Вложенная курьером операция")
public class CourierLoadOperation implements Validatable {
    @Schema(
            description = "Уникальный ключ сессии",
            example = "1b07c6f9-a3dd-40b0-90c5-9bf89e34a7e6",
            requiredMode = Schema.RequiredMode.REQUIRED
    )
    @SerializedName("sessionId")
    private UUID sessionId;

    /**
     * The accepted codes appear only in the schema text. validate() never reads type, so any int
     * passes, including the 0 left by a missing field, which the description lists as delivery of
     * goods.
     */
    @Schema(
            description = """
                    Тип операции:
                    0 - Доставка товаров;
                    1000 - Регистрируемая корреспонденция;
                    1001 - Нерегистрируемая корреспонденция;
                    1002 - ППИ, РИМ, Счета и ППО;""",
            example = "1000",
            requiredMode = Schema.RequiredMode.REQUIRED
    )
    @SerializedName("type")
    private int type;

    @Schema(
            description = "Идентификатор почтоматного сервиса",
            example = "1",
            requiredMode = Schema.RequiredMode.REQUIRED
    )
    @SerializedName("postServiceId")
    private int postServiceId;

    /**
     * The elements are untyped Object values, so validate() checks only that boxes are present,
     * not what they contain.
     */
    @Schema(
            description = "Загруженные боксы",
            requiredMode = Schema.RequiredMode.REQUIRED
    )
    @SerializedName("parcelBoxes")
    private List<Object> parcelBoxes;

    @Override
    public void validate() throws ObjectNotValidException {
        if (sessionId == null) {
            throw new ObjectNotValidException("SessionId is null");
        }
        // An omitted postServiceId deserializes to 0 and is rejected here, and so is a negative
        // id.
        if (postServiceId <= 0) {
            throw new ObjectNotValidException("PostServiceId must be positive");
        }
        if (parcelBoxes == null || parcelBoxes.isEmpty()) {
            throw new ObjectNotValidException("ParcelBoxes is null or empty");
        }
    }

    @Override
    public String toString() {
        return "PostamatCourierLoadOperationDto{" +
                "sessionId=" +
                sessionId +
                ", type=" +
                type +
                ", postServiceId=" +
                postServiceId +
                ", parcelBoxes=" +
                parcelBoxes +
                '}';
    }
}
