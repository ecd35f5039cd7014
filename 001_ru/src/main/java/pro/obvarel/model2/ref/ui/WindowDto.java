/*
 * Immutable window configuration that combines a size, a top-left position and four display flags.
 * GuiSettingsDto holds one of these under the key window. Size and position are separate immutable
 * DTOs that serialize as nested JSON objects named size and position.
 */
package pro.obvarel.model2.ref.ui;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Getter;
import lombok.ToString;

import proguard.annotation.Keep;

@Schema(description = "Настройки экрана")
@Keep
@ToString
public class WindowDto {

    /**
     * Unlike position, size has no required mode in its schema, so the description lets it be
     * absent.
     */
    @Getter
    @Schema
    @SerializedName("size")
    private final WindowSizeDto size;

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    @Getter
    @SerializedName("position")
    private final PositionDto position;

    /**
     * The four flags are primitives, so each is strictly true or false and can never be null.
     */
    @Getter
    @Schema(description = "Признак отображения окна с рамками и панелью",
        requiredMode = Schema.RequiredMode.REQUIRED,
        example = "false")
    @SerializedName("frame")
    private final boolean frame;

    @Getter
    @Schema(description = "Признак возможности изменения размеров окна",
        requiredMode = Schema.RequiredMode.REQUIRED,
        example = "false")
    @SerializedName("resizable")
    private final boolean resizable;

    @Getter
    @Schema(description = "Всегда отображать поверх всех экранов",
        requiredMode = Schema.RequiredMode.REQUIRED,
        example = "true")
    @SerializedName("alwaysOnTop")
    private final boolean alwaysOnTop;

    @Getter
    @Schema(description = "Скрывать ли курсор на интерфейсе",
        requiredMode = Schema.RequiredMode.REQUIRED,
        example = "false")
    @SerializedName("hideCursor")
    private final boolean hideCursor;

    /**
     * Takes the parts in field order and stores them without copying or validation; the size and
     * position objects stay shared with the caller, and both have only final fields.
     */
    public WindowDto(
        WindowSizeDto size,
        PositionDto position,
        boolean frame,
        boolean resizable,
        boolean alwaysOnTop,
        boolean hideCursor
    ) {
        this.size = size;
        this.position = position;
        this.frame = frame;
        this.resizable = resizable;
        this.alwaysOnTop = alwaysOnTop;
        this.hideCursor = hideCursor;
    }

}
