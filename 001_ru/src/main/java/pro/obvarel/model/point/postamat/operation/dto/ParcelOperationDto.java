/*
 * Holds the outcome of one operation on a single parcel box: the box id, the physical cell id and
 * the PostamatDoor involved, with JSON keys fixed by @SerializedName and OpenAPI docs by @Schema.
 * There is no constructor or setter, so values arrive only through Gson deserialization; it
 * appears inside the parcelOperations lists of both client operation DTOs.
 */
package pro.obvarel.model.point.postamat.operation.dto;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import pro.obvarel.model.point.postamat.locker.PostamatDoor;

@Schema(description = "Успешные исполнение операции над коробкой")
public class ParcelOperationDto {
    @Schema(description = "Уникальный идентификатор коробки", requiredMode = Schema.RequiredMode.REQUIRED, example = "1")
    @SerializedName("parcelBoxId")
    private long parcelBoxId;

    @Schema(description = "Уникальный идентификатор физической ячейки", requiredMode = Schema.RequiredMode.REQUIRED, example = "2")
    @SerializedName("cellId")
    private int cellId;

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("door")
    private PostamatDoor door;

    public long getParcelBoxId() {
        return parcelBoxId;
    }

    public PostamatDoor getDoor() {
        return door;
    }

    @Override
    public String toString() {
        return "ParcelOperationDto{" +
                "parcelBoxId=" + parcelBoxId +
                ", cellId=" + cellId +
                ", door=" + door +
                '}';
    }
}
