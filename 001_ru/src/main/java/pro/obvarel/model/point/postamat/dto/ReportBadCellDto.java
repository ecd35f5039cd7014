/*
 * Report of problems with one postamat cell door, read and written by Gson through its private
 * fields, since the class has only the implicit constructor and no accessors; toString is its only
 * method.
 */
package pro.obvarel.model.point.postamat.dto;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Сообщение о проблемах с ячейкой
 */
@Schema(description = "Состояние ячейки почтомата")
public class ReportBadCellDto {

    @Schema(description = "Идентификатор дверки", requiredMode = Schema.RequiredMode.REQUIRED, example = "123")
    @SerializedName("cellDoorId")
    private int cellDoorId;

    /**
     * Boxed Booleans let a flag be absent: a missing JSON key leaves null, which toString prints
     * as null rather than false.
     */
    @Schema(description = "Флаг переполнения ячейки", allowableValues = "true,false", example = "false")
    @SerializedName("overflow")
    private Boolean overflow;

    @Schema(description = "Флаг, информирующий, что ячейка требует уборки", allowableValues = "true,false", example = "true")
    @SerializedName("cleaningRequire")
    private Boolean cleaningRequire;

    /**
     * The Java name differs from the JSON key, which is other, and toString uses the JSON name.
     */
    @Schema(description = "Флаг, информирующий о другой проблеме с ячейкой", allowableValues = "true,false", example = "false")
    @SerializedName("other")
    private Boolean otherProblem;

    @Schema(description = "Флаг, информирующий, что замок дверки сломан", requiredMode = Schema.RequiredMode.REQUIRED, allowableValues = "true,false", example = "false")
    @SerializedName("doorDefective")
    private Boolean doorDefective;

    @Override
    public String toString() {
        return "ReportBadCellDto{" +
                "cellDoorId=" + cellDoorId +
                ", overflow=" + overflow +
                ", cleaningRequire=" + cleaningRequire +
                ", other=" + otherProblem +
                ", doorDefective=" + doorDefective +
                '}';
    }
}
