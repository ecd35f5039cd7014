/*
 * Request body naming a locker cell by session and cell number, with a flag choosing whether every
 * operation in the cell is cancelled; Gson maps the JSON keys "sessionId", "cellId" and "all" onto
 * the fields. There are no setters or getters, so values arrive through Gson's reflective field
 * binding.
 */
package pro.obvarel.model.point.postamat.cell;

import java.util.UUID;

/**
 * Поставить все отправления в ячейку в потерянное и отменить все
 */
@io.swagger.v3.oas.annotations.media.Schema(description = "Проставить всё в ячейки в \"потерянное\" и отменить всё")
public class MarkRpoInCellAsLost {

    @io.swagger.v3.oas.annotations.media.Schema(description = "Уникальный ключ сессии", example = "1b07c6f9-a3dd-40b0-90c5-9bf89e34a7e6", requiredMode = io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED)
    @com.google.gson.annotations.SerializedName("sessionId")
    private UUID sessionId;
    @io.swagger.v3.oas.annotations.media.Schema(description = "Уникальный идентификатор ячейки", requiredMode = io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED, example = "2")
    @com.google.gson.annotations.SerializedName("cellId")
    private int cellId;
    /**
     * Per the schema, send false when only overdue items are being marked; true widens
     * cancellation to all operations in the cell.
     */
    @io.swagger.v3.oas.annotations.media.Schema(description = "Флаг отмены ВСЕХ операций в ячейке. Если идёт проставление только для просрочки, то нужно ставить false", example = "false", requiredMode = io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED)
    @com.google.gson.annotations.SerializedName("all")
    private boolean all;

    /**
     * The no-argument constructor leaves sessionId null, cellId 0 and all false until Gson fills
     * them.
     */
    public MarkRpoInCellAsLost() {
    }

    @Override
    public String toString() {
        // The label reads MarkRpoInCellAsLostDto rather than the class name, so log searches must
        // use that text.
        return "MarkRpoInCellAsLostDto{" +
                "sessionId=" + sessionId +
                ", cellId=" + cellId +
                ", all=" + all +
                '}';
    }
}
