/*
 * Immutable value object describing one display attached to a point: its identifier, horizontal
 * and vertical resolution, colour depth, diagonal and refresh rate. Gson takes each field's JSON
 * name from @SerializedName, and @Schema supplies the OpenAPI description; SystemInfo holds a list
 * of these objects. Every field is final and assigned only in the constructor, so an instance
 * cannot change after it is built, and toString is the only other behaviour.
 */
package pro.obvarel.model.point.info;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(description = "Информация по дисплею")
public class DisplayInfo {



    @Schema(description = "Идентификатор дисплея", requiredMode = Schema.RequiredMode.REQUIRED, example = "/Display0")
    @SerializedName("displayId")
    private final String displayId;


    @Schema(description = "Разрешение дисплея по горизонтали, пикселей",
            requiredMode = Schema.RequiredMode.REQUIRED, example = "1920")
    @SerializedName("width")
    private final int width;


    @Schema(description = "Разрешение дисплея по вертикали, пикселей",
            requiredMode = Schema.RequiredMode.REQUIRED, example = "1080")
    @SerializedName("height")
    private final int height;

    @Schema(description = "Глубина цвета, бит",
            requiredMode = Schema.RequiredMode.REQUIRED, example = "32")
    @SerializedName("depth")
    private final int depth;


    @Schema(description = "Размер диагонали, дюймов",
            requiredMode = Schema.RequiredMode.REQUIRED, example = "22")
    @SerializedName("size")
    private final int size;




    @Schema(description = "Размер диагонали, дюймов",
            requiredMode = Schema.RequiredMode.REQUIRED, example = "22")
    @SerializedName("refreshRate")
    private final int refreshRate;


    /**
     * Copies the arguments as given with no range checks, so zero or negative sizes and a null
     * displayId are stored unchanged.
     */
    public DisplayInfo(String displayId, int width, int height, int depth, int size, int refreshRate) {
        this.displayId = displayId;
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.size = size;
        this.refreshRate = refreshRate;
    }

    /**
     * Renders every field for logs; displayId is wrapped in quotes, so a null id prints as 'null'
     * and an empty one as ''.
     */
    @Override
    public String toString() {
        return "DisplayInfoDto{" +
                "displayId='" + displayId + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", depth=" + depth +
                ", size=" + size +
                ", refreshRate=" + refreshRate +
                '}';
    }
}
