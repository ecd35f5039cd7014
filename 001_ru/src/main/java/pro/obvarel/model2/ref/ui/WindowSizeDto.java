/*
 * Immutable window dimensions in pixels, serialized as width and height, with a schema example of
 * 1024 by 768.
 */
package pro.obvarel.model2.ref.ui;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Getter;
import lombok.ToString;

import proguard.annotation.Keep;

@Schema(description = "Разрешение экрана")
@Keep
@ToString
public class WindowSizeDto {

    @Schema(description = "Ширина окна (в пикселях)",
        requiredMode = Schema.RequiredMode.REQUIRED,
        example = "1024")
    @Getter
    @SerializedName("width")
    private final int width;

    @Schema(description = "Высота окна (в пикселях)",
        requiredMode = Schema.RequiredMode.REQUIRED,
        example = "768")
    @Getter
    @SerializedName("height")
    private final int height;

    /**
     * Both values are stored unchecked, so zero or negative sizes are accepted and reach any
     * consumer as given.
     */
    public WindowSizeDto(int width, int height) {
        this.width = width;
        this.height = height;
    }

}
