/*
 * Describes one locker module: a name, an optional temperature, an outer size in millimetres and
 * its list of cells, all filled from JSON by Gson. It is the top of this nested model, where cells
 * hold doors and doors hold contacts, and its toString prints that whole tree through List and
 * element toString calls.
 */
package pro.obvarel.model.point.postamat.locker;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import static io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED;

@Schema(description = "Единичный шкаф (почтоматный модуль)")
public class PostamatLocker {
    @SerializedName("name") @Schema(description = "Наименование", requiredMode = REQUIRED, example = "РМА-10")
    private String name;
    /**
     * Boxed so that null can mean room temperature, as the schema states; a value of 0 means zero
     * degrees Celsius instead.
     */
    @SerializedName("temperature") @Schema(description = "Температурный режим. Указывается градусы цельсия. Null - комнатная температура",
            example = "10") private Integer temperature;
    @SerializedName("width") @Schema(description = "Ширина шкафа, мм", requiredMode = REQUIRED, example = "1000")
    private int width;
    @SerializedName("height")
    @Schema(description = "Высота шкафа, мм", requiredMode = REQUIRED, example = "2000") private int height;
    @SerializedName("depth")
    @Schema(description = "Глубина шкафа, мм", requiredMode = REQUIRED, example = "3000") private int depth;
    @SerializedName("cells")
    @Schema(description = "Ячейки почтомата", requiredMode = REQUIRED) private List<PostamatCell> cells;

    /**
     * Returns the stored list itself, so changes made by the caller affect this locker. The result
     * is null if the cells key was absent from the JSON.
     */
    public List<PostamatCell> getCells() {
        return cells;
    }

    @Override
    public String toString() {
        return "PostamatLockerDto{" +
                "name='" + name + '\'' +
                ", temperature=" + temperature +
                ", width=" + width +
                ", height=" + height +
                ", depth=" + depth +
                ", cells=" + cells +
                '}';
    }
}
