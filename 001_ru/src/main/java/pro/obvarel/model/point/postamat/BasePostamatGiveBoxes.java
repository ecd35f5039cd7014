/*
 * Shared base for requests that open parcel boxes within a session: it carries the session key,
 * the operation ids and the set of box ids, which Gson serializes under the shown keys. Subclasses
 * add no fields and only pass their arguments to this constructor, so all validation lives here.
 * Instances are immutable and expose their state only through toString.
 */
package pro.obvarel.model.point.postamat;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Set;
import java.util.UUID;

public abstract class BasePostamatGiveBoxes {

    @Schema(description = "Уникальный ключ сессии",
            example = "1b07c6f9-a3dd-40b0-90c5-9bf89e34a7e6",
            requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("sessionId")
    private final UUID sessionId;

    @Schema(description = "Уникальный идентификатор операция получения посылки клиентом",
            requiredMode = Schema.RequiredMode.REQUIRED, example = "1")
    @SerializedName("operationId")
    private final long operationId;

    @Schema(description = "Идентификатор основной операции",
            requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("postOperationId")
    private final Long postOperationId;

    @Schema(description = "Уникальный идентификатор коробки",
            requiredMode = Schema.RequiredMode.REQUIRED,
            example = "[1,2,3]")
    @SerializedName("parcelBoxIds")
    private final Set<Long> parcelBoxIds;


    public BasePostamatGiveBoxes(UUID sessionId, long operationId, Long postOperationId, Set<Long> parcelBoxIds) {
        // The checks run in this order, so an input with both a negative operation id and no box
        // ids reports only the operation id; zero is accepted.
        if (operationId < 0) {
            throw new IllegalArgumentException("OperationId must be equals or great zero");
        }
        if (parcelBoxIds == null || parcelBoxIds.isEmpty()) {
            throw new IllegalArgumentException("ParcelBoxIds is null or empty");
        }
        if (sessionId == null) {
            throw new IllegalArgumentException("SessionId is null");
        }

        this.operationId = operationId;
        // postOperationId is stored as given, null included, and the box id set is kept by
        // reference rather than copied.
        this.postOperationId = postOperationId;
        this.parcelBoxIds = parcelBoxIds;
        this.sessionId = sessionId;
    }


    @Override
    public String toString() {
        return "BasePostamatGiveBoxesDto{" +
                "sessionId=" + sessionId +
                ", operationId=" + operationId +
                ", postOperationId=" + postOperationId +
                ", parcelBoxIds=" + parcelBoxIds +
                '}';
    }
}
