/*
 * Holds one cell size: an id plus a width and height in millimetres, mapped from JSON by Gson.
 */
package pro.obvarel.model.point.postamat.locker;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import static io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED;

@Schema(description = "Размер ячейки")
public class PostamatCellSize {
    /**
     * The fields are protected rather than private, so subclasses and classes in the same package
     * can reach the id, which has no getter.
     */
    @SerializedName("id") @Schema(description = "Уникальный идентификатор размера",
            requiredMode = REQUIRED, example = "21")
    protected int cellSizeId;

    /**
     * Either dimension is 0 when its key is missing from the JSON, and no positivity check is made
     * here.
     */
    @SerializedName("width") @Schema(description = "Ширина ячейки, мм", requiredMode = REQUIRED, example = "100")
    protected int width;
    @SerializedName("height") @Schema(description = "Высота ячейки, мм", requiredMode = REQUIRED, example = "200")
    protected int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "PostamatCellSizeDto{" +
                "id=" + cellSizeId +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
