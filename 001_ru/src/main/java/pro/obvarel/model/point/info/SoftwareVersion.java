/*
 * Describes one installed piece of point software: its kind (0 or 1 per the schema), version
 * string, revision, build time, runtime environment and a free-form info field. Unlike DisplayInfo
 * and PointEvent, these fields are not final, but there are no setters, so the only code shown
 * that assigns them is the constructor; Gson can also fill them by reflection during
 * deserialization. Gson maps each field by its @SerializedName, and @Schema documents it for
 * OpenAPI.
 */
package pro.obvarel.model.point.info;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;

@Schema(description = "Информация о версии ПО")
public class SoftwareVersion {

    /**
     * Тип ПО
     */
    @Schema(description = "Тип программного обеспечения: 0 - DAEMON, 1 - GUI",
            requiredMode = Schema.RequiredMode.REQUIRED,
            example = "0", allowableValues = {"0, 1"})
    @SerializedName("type")
    private int type;


    /**
     * Версия ПО
     */
    @Schema(description = "Версия ПО", requiredMode = Schema.RequiredMode.REQUIRED,
            example = "2.1.0")
    @SerializedName("version")
    private String version;


    /**
     * Непонятное поле с ревизией. Ревизия git?
     */
    @Schema(description = "Непонятное поле с ревизией. Ревизия git?", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("revision")
    private String revision;


    /**
     * Время сборки ПО
     */
    @Schema(description = "Время сборки ПО", requiredMode = Schema.RequiredMode.REQUIRED,
            example = "2020-05-21 15:22:33.444")
    @SerializedName("dateBuild")
    private Date dateBuild;


    /**
     * Версия среды выполнения системного демона
     */
    @Schema(description = "Версия среды выполнения системного демона",
            requiredMode = Schema.RequiredMode.REQUIRED,
            example = "java/python/electron")
    @SerializedName("rteVersion")
    private String rteVersion;


    /**
     * Некоторая информация
     */
    @Schema(description = "Некоторая информация", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("info")
    private String info;


    /**
     * Stores the arguments as given; dateBuild keeps the same mutable Date reference the caller
     * passed, so later changes to that Date object show through here.
     */
    public SoftwareVersion(int type, String version, String revision, Date dateBuild,
                           String rteVersion, String info) {
        this.type = type;
        this.version = version;
        this.revision = revision;
        this.dateBuild = dateBuild;
        this.rteVersion = rteVersion;
        this.info = info;
    }


    /**
     * String fields are quoted so empty and null values stay distinguishable in logs: an empty
     * version prints as '' and a null one as 'null'.
     */
    @Override
    public String toString() {
        return "SoftwareVersionDto{" +
                "type=" + type +
                ", version='" + version + '\'' +
                ", revision='" + revision + '\'' +
                ", dateBuild=" + dateBuild +
                ", rteVersion='" + rteVersion + '\'' +
                ", info='" + info + '\'' +
                '}';
    }
}
