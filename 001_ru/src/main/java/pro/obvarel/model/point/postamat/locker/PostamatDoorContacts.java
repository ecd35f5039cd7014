/*
 * Identifies where a door is wired: the controller by its sequence number and the line (contact)
 * on that controller. Gson reads both values from JSON, and both are exposed through getters.
 */
package pro.obvarel.model.point.postamat.locker;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import static io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED;

@Schema(description = "Контакты на контроллере данной ячейки")
public class PostamatDoorContacts {
    /**
     * Both values are 0 when their keys are absent, because the schema's REQUIRED mark is not
     * enforced when Gson deserializes.
     */
    @SerializedName("controllerNumber") @Schema(description = "Последовательный номер контроллера",
            requiredMode = REQUIRED, example = "1") private int controllerNumber;
    @SerializedName("lineNumber") @Schema(description = "Номер линии (контакта) на указанном контроллере",
            requiredMode = REQUIRED, example = "4") private int lineNumber;

    public int getControllerNumber() {
        return controllerNumber;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    @Override
    public String toString() {
        return "PostamatDoorContactsDto{" +
                "controllerNumber=" + controllerNumber +
                ", lineNumber=" + lineNumber +
                '}';
    }
}
