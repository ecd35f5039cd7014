/*
 * Immutable screen coordinates of a window's top-left corner, written to JSON as x and y and
 * nested under position in WindowDto.
 */
package pro.obvarel.model2.ref.ui;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Getter;
import lombok.ToString;

import proguard.annotation.Keep;

@Schema(description = "Положение экрана")
@Keep
@ToString
public class PositionDto {

    @Schema(description = "Положение левого верхнего угла по оси X",
        requiredMode = Schema.RequiredMode.REQUIRED,
        example = "1000")
    @Getter
    @SerializedName("x")
    private final int x;

    @Schema(description = "Положение левого верхнего угла по оси Y",
        requiredMode = Schema.RequiredMode.REQUIRED,
        example = "500")
    @Getter
    @SerializedName("y")
    private final int y;

    /**
     * Stores the coordinates unchecked, so negative values pass through unchanged; the schema
     * example puts the corner at x 1000, y 500.
     */
    public PositionDto(int x, int y) {
        this.x = x;
        this.y = y;
    }

}
