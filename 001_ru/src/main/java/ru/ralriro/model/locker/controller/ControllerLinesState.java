/*
 * Value object recording which lines of one controller are open, tied to an optional context
 * token, serialized by Gson and described in the Swagger model. The constructor range-checks the
 * controller number and rejects a null line set but accepts a null token. equals and hashCode use
 * all three fields, so two states match only when token, controller number and set contents all
 * agree.
 */
package ru.ralriro.model.locker.controller;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import proguard.annotation.Keep;

import ru.ralriro.model.locker.LockerRanges;

@ApiModel(description = "Список открытых ячеек конкретного шкафа")
@Keep
public class ControllerLinesState implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * May be null: the constructor does not check it, and equals compares it with Objects.equals.
     */
    @SerializedName("contextToken")
    @ApiModelProperty(
            value = "Токен контекста изменения состояний линий",
            example = "ebf5b38a-1740-11eb-adc1-0242ac120002",
            position = 1
    )
    private final UUID contextToken;

    @ApiModelProperty(value = "Порядковый номер контроллера", example = "1", required = true, position = 2)
    @SerializedName("controllerNumber")
    private final int controllerNumber;

    /**
     * May be empty but is never null for objects built through the constructor; the line numbers
     * inside it are not range-checked here.
     */
    @ApiModelProperty(
            value = "Открытые линии(дверки). может быть пустым",
            example = "[\"1\", \"2\", \"3\"]",
            position = 3
    )
    @SerializedName("openLines")
    private final Set<Integer> openLines;

    /**
     * The range check runs first, so e.g. controller 41 throws before the null check on openLines
     * is reached.
     */
    public ControllerLinesState(final UUID contextToken, final int controllerNumber, final Set<Integer> openLines) {
        LockerRanges.checkControllerNumber(controllerNumber);
        if (openLines == null) {
            throw new IllegalArgumentException("Open lines is null");
        }

        this.contextToken = contextToken;
        this.controllerNumber = controllerNumber;
        this.openLines = openLines;
    }

    public UUID getContextToken() {
        return contextToken;
    }

    public int getControllerNumber() {
        return controllerNumber;
    }

    public Set<Integer> getOpenLines() {
        return openLines;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final ControllerLinesState that = (ControllerLinesState) o;
        // openLines.equals is called directly because the constructor forbids null; sets compare
        // by content, so {1,2} equals {2,1}.
        return controllerNumber == that.controllerNumber &&
                Objects.equals(contextToken, that.contextToken) &&
                openLines.equals(that.openLines);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, keeping equal objects on equal hash codes; since
        // openLines is stored as passed, changing that set afterwards changes the hash.
        return Objects.hash(contextToken, controllerNumber, openLines);
    }

    @Override
    public String toString() {
        // The token is printed inside quotes, so a null token shows as 'null'.
        return "LinesState{" +
                "contextToken='" + contextToken + '\'' +
                ", controllerNumber=" + controllerNumber +
                ", openLines=" + openLines +
                '}';
    }
}
