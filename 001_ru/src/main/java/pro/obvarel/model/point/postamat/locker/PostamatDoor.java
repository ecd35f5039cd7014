/*
 * Models one cell door and, through Validatable, checks that its values fit together. An id, if
 * present, must be positive, the type code must be one of four listed values, and the two types
 * opened by program need controller contacts. validate reads only fields that are already set and
 * throws ObjectNotValidException at the first broken rule.
 */
package pro.obvarel.model.point.postamat.locker;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import pro.obvarel.validation.json.ObjectNotValidException;
import pro.obvarel.validation.json.Validatable;

import static io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED;

@Schema(description = "Дверца ячейки")
public class PostamatDoor implements Validatable {
    @SerializedName("id") @Schema(description = "Уникальный идентификатор дверцы (для заглушек отсутствует)",
            example = "150") private Integer doorId;
    @SerializedName("label") @Schema(description = "Абстрактная надпись на дверце (для заглушек отсутствует)",
            example = "A113") private String label;
    @SerializedName("type") @Schema(description = "Тип дверки:\n0 - обычная дверка, которую можно открыть программно;\n1 - ячейка-экран с замком, которую можно открыть программно;\n10 - ячейка-экран без замка\n11 - ячейка-заглушка",
            allowableValues = "0,1,10,11", requiredMode = REQUIRED, example = "0") private int type;
    /**
     * May be null; validate requires it only for types 0 and 1.
     */
    @SerializedName("doorContacts")
    @Schema(description = "Контакты на контроллере данной ячейки") private PostamatDoorContacts doorContacts;

    public Integer getDoorId() {
        return doorId;
    }

    public String getLabel() {
        return label;
    }

    public PostamatDoorContacts getDoorContacts() {
        return doorContacts;
    }

    @Override
    public void validate() throws ObjectNotValidException {
        // The checks run in this order, so a door with id 0 and type 5 reports only the id error.
        // A null id skips the check, as allowed for placeholder doors.
        if (doorId != null && doorId <= 0) throw new ObjectNotValidException("Id must be positive");

        // List.of boxes type, so contains compares Integer values; a type of 2 or 12, for example,
        // fails here.
        if (!List.of(0, 1, 10, 11).contains(type))
            throw new ObjectNotValidException("Type must be equals one of: [0, 1, 10, 11]");
        // Types 0 and 1 are the ones the schema says open under program control, so they need a
        // controller line. Type 11 with no contacts passes, while type 1 with no contacts throws.
        if (List.of(0, 1).contains(type) && doorContacts == null)
            throw new ObjectNotValidException("Door contacts must be not null where type in: [0, 1]");
    }

    @Override
    public String toString() {
        return "PostamatDoorDto{" +
                "id=" + doorId +
                ", label='" + label + '\'' +
                ", type=" + type +
                ", doorContacts=" + doorContacts +
                '}';
    }
}
