/*
 * Asks to extend an existing paid storage operation, identified by its id within a session, and
 * attaches payment details for the extra time. The fields are final and set once in the
 * constructor, which checks id and sessionId before storing anything.
 */
package pro.obvarel.model.point.postamat.luggage.storage;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.UUID;

import pro.obvarel.util2.Preconditions;

@Schema(description = "Продление операции платного хранения")
public class PaidStorageExtension {
    @Schema(description = "Уникальный идентификатор операции платного хранения", example = "1", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("id")
    private final long id;

    @Schema(description = "Уникальный ключ сессии",
            example = "1b07c6f9-a3dd-40b0-90c5-9bf89e34a7e6",
            requiredMode = Schema.RequiredMode.REQUIRED
    )
    @SerializedName("sessionId")
    private final UUID sessionId;

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("paymentInfo")
    private final PaidStoragePaymentInfo paymentInfo;

    public PaidStorageExtension(long id, UUID sessionId, PaidStoragePaymentInfo paymentInfo) {
        // The checks run before any assignment, so a failing check leaves no half-built object.
        // They run only when this constructor is called.
        Preconditions.requirePositive(id, "id");
        Preconditions.requireNotNull(sessionId, "sessionId");

        this.id = id;
        this.sessionId = sessionId;
        // paymentInfo is stored without any check, so null is accepted here.
        this.paymentInfo = paymentInfo;
    }

    @Override
    public String toString() {
        return "LuggageExtensionPaidStorageOperationDto{" +
                "id=" +
                id +
                ", sessionId=" +
                sessionId +
                ", paymentInfo=" +
                paymentInfo +
                '}';
    }
}
