/*
 * Describes one tracked event at a point: the module that reported it, its source and subsource,
 * whether it is a positive or negative fact, an optional extra text and when it happened. Every
 * field is final and set once by the constructor. The constructor validates the required arguments
 * through Preconditions and then assigns a newly generated event UUID. Gson writes the fields
 * under their @SerializedName keys, and the @Schema annotations document them for OpenAPI.
 */
package pro.obvarel.model2.tracking;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;
import java.util.UUID;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import pro.obvarel.util2.Preconditions;

import proguard.annotation.Keep;

@Schema(description = "Трэкинг событий на точках")
@Keep
public class TrackingDto {

    /**
     * This is not a constructor argument. Each new instance gets its own random UUID, so two
     * objects built from the same arguments carry two different event ids.
     */
    @SerializedName("eventUUID")
    @Schema(description = "UUID события", example = "123e4567-e89b-42d3-a456-556642440000", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotNull(message = "event UUID must be not null")
    private final UUID eventUUID;

    @SerializedName("module")
    @Schema(description = "Тип трэкинга", example = "Network", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotNull(message = "module must be not null")
    private final TrackingModule module;

    @SerializedName("source")
    @Schema(description = "Источник", example = "NORTHWIND", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotEmpty(message = "source must be not empty")
    private final String source;

    @SerializedName("subSource")
    @Schema(description = "Подысточник", example = "SS_NORTHWIND", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotEmpty(message = "subSource must be not empty")
    private final String subSource;

    @SerializedName("state")
    @Schema(description = "Статус трэкинга\n" +
            "Positive - Положительный факт (статистическое событие, восстановление работы)\n" +
            "Negative - Отрицательный факт (неисправность, ошибка)\n",
            example = "Positive", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotNull(message = "state must be not null")
    private final TrackingState state;

    /**
     * The only field that is neither checked in the constructor nor marked as required, so it may
     * be null.
     */
    @SerializedName("extra")
    @Schema(description = "Дополнительное описание проблемы", example = "Доп описание события", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    private final String extra;

    @SerializedName("datePoint")
    @Schema(description = "Дата события на точке", example = "2023-03-28T14:53:18.851+0700", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotNull(message = "datePoint must be not null")
    private final Date datePoint;

    public TrackingDto(final TrackingModule module,
                       final String source,
                       final String subSource,
                       final TrackingState state,
                       final String extra,
                       final Date datePoint) {
        // Every check runs before any field is assigned, and the event UUID is generated only
        // after all of them have passed.
        Preconditions.requireNotNull(module, "module");
        Preconditions.requireNotNull(state, "state");
        Preconditions.requireNotBlank(source, "source");
        Preconditions.requireNotBlank(subSource, "subSource");
        Preconditions.requireNotNull(datePoint, "datePoint");

        // The UUID is generated here rather than passed in, so a caller cannot choose or reuse the
        // event id.
        this.eventUUID = UUID.randomUUID();
        this.module = module;
        this.source = source;
        this.subSource = subSource;
        this.state = state;
        this.extra = extra;
        // The Date is stored as given, and getDatePoint returns that same object.
        this.datePoint = datePoint;
    }

    public UUID getEventUUID() {
        return eventUUID;
    }

    public TrackingModule getModule() {
        return module;
    }

    public String getSource() {
        return source;
    }

    public String getSubSource() {
        return subSource;
    }

    public TrackingState getState() {
        return state;
    }

    public String getExtra() {
        return extra;
    }

    public Date getDatePoint() {
        return datePoint;
    }

    @Override
    public String toString() {
        return "TrackingDto(eventUUID=" + this.getEventUUID() + ", module=" + this.getModule() + ", source=" + this.getSource() + ", subSource=" + this.getSubSource() + ", state=" + this.getState() + ", extra=" + this.getExtra() + ", datePoint=" + this.getDatePoint() + ")";
    }
}
