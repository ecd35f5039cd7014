/*
 * Describes a session being created at a parcel terminal: its key, numeric session type,
 * interaction type and optional coordinates, which Gson maps to JSON and Swagger documents for the
 * API schema. The constructor range-checks each number before storing anything, so a failed check
 * leaves no partly built object. The coordinates may be null to mean they are absent.
 */
package pro.obvarel.model.point.postamat;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.UUID;

@Schema(description = "Информация о создаваемой сессии")
public class PostamatSession {

    @Schema(description = "Уникальный ключ сессии",
            example = "1b07c6f9-a3dd-40b0-90c5-9bf89e34a7e6",
            requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("sessionId")
    private final UUID sessionId;

    @Schema(description = "Тип сессии:\n" +
            "0 - Доставка/Клиентская\n" +
            "1 - Доставка/Курьерская\n" +
            "2 - Аренда/Клиентская\n" +
            "3 - Аренда/Курьерская\n" +
            "4 - Камера хранения/Клиентская\n" +
            "5 - Касса самообслуживания\n" +
            "6 - Электронная коммерция\n",
            example = "0",
            requiredMode = Schema.RequiredMode.REQUIRED,
            allowableValues = "0,1,2,3,4,5,6")
    @SerializedName("type")
    private final int type;

    @Schema(description = "Тип взаимодействия с почтоматом:\n" +
            "1 - Экран почтомата\n" +
            "2 - Мобильный телефон (BLE)\n" +
            "3 - Мобильный телефон (Network)\n" +
            "4 - Удаленное открытие из бэкофиса",
            example = "1",
            requiredMode = Schema.RequiredMode.REQUIRED,
            allowableValues = "1,2,3,4")
    @SerializedName("idInteractionType")
    private final int interactionType;

    @Schema(description = "Широта, от -90 до +90",
            example = "45.1525465")
    @SerializedName("latitude")
    private final Double latitude;

    @Schema(description = "Долгота, от -180 до +180",
            example = "95.123456")
    @SerializedName("longitude")
    private final Double longitude;


    public PostamatSession(UUID sessionId, int type, int interactionType, Double latitude, Double longitude) {
        // Accepts 0 to 10 inclusive: for example 10 passes, while 11 or -1 throws.
        if (type < 0 || type > 10) {
            throw new IllegalArgumentException("Type must be in range [0..10]]");
        }
        // The bounds are inclusive, so 1 and 4 pass while 0 and 5 throw.
        if (1 > interactionType || interactionType > 4) {
            throw new IllegalArgumentException("Id interaction type must be in range [1..4]]");
        }
        // Each coordinate is checked only when present, with inclusive bounds: latitude 90.0
        // passes, 90.5 throws, and null skips the check.
        if (latitude != null && (-90d > latitude || latitude > 90d)) {
            throw new IllegalArgumentException("Latitude must be in range [-90..90]]");
        }
        if (longitude != null && (-180d > longitude || longitude > 180d)) {
            throw new IllegalArgumentException("Longitude must be in range [-180..180]]");
        }

        this.sessionId = sessionId;
        this.type = type;
        this.interactionType = interactionType;
        this.latitude = latitude;
        this.longitude = longitude;
    }


    @Override
    public String toString() {
        // The printed label is PostamatSessionDto, and the interaction type is shown as
        // idInteractionType to match its JSON key.
        return "PostamatSessionDto{" +
                "sessionId=" + sessionId +
                ", type=" + type +
                ", idInteractionType=" + interactionType +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }
}
