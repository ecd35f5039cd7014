/*
 * Describes one cell of a locker module as JSON data. Gson fills the private fields from the keys
 * given in @SerializedName, and the @Schema annotations describe the same shape for OpenAPI. Only
 * the two doors have getters. The remaining values can be read only through toString, which also
 * prints each door through the door's own toString.
 */
package pro.obvarel.model.point.postamat.locker;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import static io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED;

@Schema(description = "Ячейка")
public class PostamatCell {
    /**
     * Boxed so that a missing id stays null, which the schema allows for placeholder cells. When
     * their keys are absent, the primitive fields below fall back to 0 or false, because REQUIRED
     * only marks the OpenAPI schema and Gson does not enforce it.
     */
    @SerializedName("id") @Schema(description = "Уникальный идентификатор ячейки (для заглушек отсутствует)",
            example = "12") private Integer cellId;
    @SerializedName("sizeId") @Schema(description = "Идентификатор размера ячейки",
            requiredMode = REQUIRED, example = "65") private int sizeId;
    @SerializedName("service") @Schema(description = "Является ячейка сервисной или обычная для закладки",
            requiredMode = REQUIRED, example = "true") private boolean service;

    /**
     * Each of the four use-for flags is read on its own, and this class checks no combination of
     * them or their relation to the service flag.
     */
    @SerializedName("useForDelivery")
    @Schema(description = "Ячейка может использоваться для операций доставки",
            requiredMode = REQUIRED, example = "true") private boolean useForDelivery;

    @SerializedName("useForReturning")
    @Schema(description = "Ячейка может использоваться для операций возврата",
            requiredMode = REQUIRED, example = "true") private boolean useForReturning;

    @SerializedName("useForC2c")
    @Schema(description = "Ячейка может использоваться для операций c2c",
            requiredMode = REQUIRED, example = "true") private boolean useForC2c;

    @SerializedName("useForFreeLoads")
    @Schema(description = "Использовать для свободной загрузки",
            requiredMode = REQUIRED, example = "true") private boolean useForFreeLoads;

    /**
     * Stored as a plain int code. allowableValues lists 0, 1 and 2 only for the schema, and this
     * class does not reject other values, whereas PostamatDoor.validate does check its type code.
     */
    @SerializedName("accessByPincode")
    @Schema(description = "Доступ к ячейке по пинкоду:\n0 - Нет доступа;\n1 - Статический пин-код(Меняется редко по нажатию кнопки в бэке);\n2 - Динамический пин-код(Меняется при очередном действии с ячейкой).",
            requiredMode = REQUIRED, example = "0", allowableValues = "0,1,2")
    private int accessByPincode;

    /**
     * The cell's position and size on a virtual grid. With the example values, a cell at row 4,
     * column 5 with rowSpan 2 and colSpan 3 covers a 2 by 3 block, which is six grid slots.
     */
    @SerializedName("rowNumber")
    @Schema(description = "Номер виртуальной строки",
            requiredMode = REQUIRED, example = "4") private int rowNumber;
    @SerializedName("colNumber")
    @Schema(description = "Номер виртуального столбца",
            requiredMode = REQUIRED, example = "5") private int colNumber;
    @SerializedName("rowSpan")
    @Schema(description = "Количество строк, которое занимает ячейка",
            requiredMode = REQUIRED, example = "2") private int rowSpan;
    @SerializedName("colSpan")
    @Schema(description = "Количество столбцов, которое занимает ячейка",
            requiredMode = REQUIRED, example = "3") private int colSpan;

    /**
     * Required in the schema, while backDoor below is optional and may be null. Each door has its
     * own validate method, which this class never calls.
     */
    @SerializedName("frontDoor")
    @Schema(description = "Информация о передней дверце",
            requiredMode = REQUIRED) private PostamatDoor frontDoor;
    @SerializedName("backDoor")
    @Schema(description = "Информация о задней дверце") private PostamatDoor backDoor;

    public PostamatDoor getFrontDoor() {
        return frontDoor;
    }

    public PostamatDoor getBackDoor() {
        return backDoor;
    }

    /**
     * A missing id or back door prints as the text null, because string concatenation turns a null
     * reference into "null".
     */
    @Override
    public String toString() {
        return "PostamatCellDto{" +
                "id=" + cellId +
                ", sizeId=" + sizeId +
                ", service=" + service +
                ", useForDelivery=" + useForDelivery +
                ", useForReturning=" + useForReturning +
                ", useForC2c=" + useForC2c +
                ", useForFreeLoads=" + useForFreeLoads +
                ", accessByPincode=" + accessByPincode +
                ", rowNumber=" + rowNumber +
                ", colNumber=" + colNumber +
                ", rowSpan=" + rowSpan +
                ", colSpan=" + colSpan +
                ", frontDoor=" + frontDoor +
                ", backDoor=" + backDoor +
                '}';
    }
}
