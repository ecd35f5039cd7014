/*
 * Describes one advertising material of a playlist as a JSON data holder: Gson maps each field
 * from the key in its @SerializedName, and the @Schema annotations describe the same fields for an
 * OpenAPI document. The class declares no constructor arguments or setters, so values arrive only
 * through reflection-based reading such as Gson's. Callers read them through the Lombok getters.
 */
package pro.obvarel.model2.ref.ad;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

import lombok.Getter;
import lombok.ToString;

import pro.obvarel.model2.FileInfoDto;

/**
 * Сущность рекламного элемента
 *
 */
@Schema(description = "Рекламный материал")
@ToString
public class AdPlaylistItemDto {

    /**
     * Being a primitive int, type reads as 0 when the JSON key is missing, which the schema lists
     * as the back-office file case; allowableValues only documents 0, 1 and 2, and no code here
     * rejects other numbers.
     */
    @Schema(description = "Тип материала:\n" +
        "0 - файл, который грузится через бэкофис\n" +
        "1 - ролик youtube\n" +
        "2 - url внешнего медиа файла",
        requiredMode = Schema.RequiredMode.REQUIRED,
        allowableValues = "0,1,2",
        example = "0")
    @Getter
    @SerializedName("type")
    private int type;

    @Schema(description = "Код именованной области на экране",
        requiredMode = Schema.RequiredMode.REQUIRED,
        example = "MAIN_BOTTOM")
    @Getter
    @SerializedName("regionCode")
    private String regionCode;

    /**
     * A missing key likewise leaves 0, the vertical orientation.
     */
    @Schema(description = "Ориентация экрана:\n0 - Вертикальная;\n1 - Горизонтальная.",
        requiredMode = Schema.RequiredMode.REQUIRED,
        allowableValues = "0,1",
        example = "0")
    @Getter
    @SerializedName("screenOrientation")
    private int screenOrientation;

    @Schema(description = "Ссылка на материал на внешнем ресурсе (только для type 1 или 2)",
        example = "https://www.youtube.com/watch?v=j8XFcLT-Rx0")
    @Getter
    @SerializedName("url")
    private String url;

    @Schema(description = "Частота показа роликов",
        requiredMode = Schema.RequiredMode.REQUIRED,
        example = "5")
    @Getter
    @SerializedName("displayFrequency")
    @Min(1)
    @Max(9)
    private int displayFrequency;

    @Schema(description = "Дата начала показа материала",
        example = "2021-01-01")
    @Getter
    @SerializedName("dateBegin")
    private LocalDate dateBegin;

    @Schema(description = "Дата конца показа ролика",
        example = "2021-12-31")
    @Getter
    @SerializedName("dateEnd")
    private LocalDate dateEnd;

    @Schema(description = "Ссылка на материал в бэкофисе (только при type = 0)")
    @Getter
    @SerializedName("file")
    private FileInfoDto file;

    /**
     * Boxed so that an absent duration stays null, separate from an explicit 0.
     */
    @Schema(description = "Длительность воспроизведения в секундах (только для статического контента)")
    @Getter
    @SerializedName("duration")
    private Integer duration;

    @Schema(description = "Возраст, начиная с которого показывается реклама. Если NULL - значит без ограничений")
    @Getter
    @SerializedName("ageFrom")
    private Integer ageFrom;

    @Schema(description = "Возраст, до которого показывается реклама. Если NULL - значит без ограничений")
    @Getter
    @SerializedName("ageTo")
    private Integer ageTo;

    @Schema(description = "Настройка, позволяющая привязывать материал к полу пользователя(мужчина). Если стоит null - значит для данного пола баннер не показывается")
    @Getter
    @SerializedName("genderMale")
    @Min(0)
    @Max(100)
    private Integer genderMale;

    @Schema(description = "Настройка, позволяющая привязывать материал к полу пользователя(женщина). Если стоит null - значит для данного пола баннер не показывается.")
    @Getter
    @SerializedName("genderFemale")
    @Min(0)
    @Max(100)
    private Integer genderFemale;

}
