/*
 * Wrapper that carries the states of all cells of a postamat as one untyped list under the JSON
 * key cells; ProGuard's Keep annotation stops the class from being removed or renamed.
 */
package pro.obvarel.model.point.postamat.state;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import pro.obvarel.annotation.Operation;

import proguard.annotation.Keep;

@Operation(name = "postamatCellsState")
@Keep
@Schema(description = "Список состояний всех ячеек почтомата")
public class PostamatCellsStateDto {

    /**
     * The list is kept by reference, so later changes by the caller show through getCells.
     */
    public PostamatCellsStateDto(List<Object> cells) {
        this.cells = cells;
    }

    @SerializedName("cells")
    @Schema(description = "Список состояний всех ячеек почтомата", requiredMode = Schema.RequiredMode.REQUIRED)
    private final List<Object> cells;

    public List<Object> getCells() {
        return cells;
    }

    @Override
    public String toString() {
        return "PostamatCellsStateDto{" +
                "cells=" + cells +
                '}';
    }
}
