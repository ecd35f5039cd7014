/*
 * Describes a parcel terminal model: its name, the cell sizes it supports and its lockers, all
 * read from JSON by Gson under the keys given in SerializedName. Only the lockers list has a
 * getter, while modelName and cellSizes appear just in toString. The Operation annotation names
 * the payload "postamatModel".
 */
package pro.obvarel.model.point.postamat.locker;

import java.util.List;

/**
 * Модель почтомата
 */
@io.swagger.v3.oas.annotations.media.Schema(description = "Модель почтомата")
@pro.obvarel.annotation.Operation(name = "postamatModel")
public class PostamatModel {
    @com.google.gson.annotations.SerializedName("modelName")
    @io.swagger.v3.oas.annotations.media.Schema(description = "Наименование",
            requiredMode = io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED,
            example = "Супер киоск #1")
    private String modelName;

    @com.google.gson.annotations.SerializedName("cellSizes")
    @io.swagger.v3.oas.annotations.media.Schema(description = "Доступные размеры ячеек данного почтомата",
            requiredMode = io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED)
    private List<pro.obvarel.model.point.postamat.locker.PostamatCellSize> cellSizes;
    @com.google.gson.annotations.SerializedName("lockers")
    @io.swagger.v3.oas.annotations.media.Schema(description = "Шкафы почтомата", requiredMode = io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED)
    private List<pro.obvarel.model.point.postamat.locker.PostamatLocker> lockers;

    public PostamatModel() {
    }

    /**
     * Returns the field itself, not a copy; it is null if the JSON had no "lockers" key, so
     * callers must check before iterating.
     */
    public List<pro.obvarel.model.point.postamat.locker.PostamatLocker> getLockers() {
        return lockers;
    }

    @Override
    public String toString() {
        // The lists print through their elements' own toString, so the output grows with the
        // number of lockers and sizes.
        return "PostamatModelDto{" +
                "modelName='" + modelName + '\'' +
                ", cellSizes=" + cellSizes +
                ", lockers=" + lockers +
                '}';
    }
}
