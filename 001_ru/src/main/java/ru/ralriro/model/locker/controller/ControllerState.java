/*
 * Immutable, serializable status of one controller, made of its number and a malfunction flag,
 * described for Swagger and named for Gson. Construction range-checks the number through
 * LockerRanges, and equality and hashing both use the two fields, so instances can serve as set
 * elements or map keys.
 */
package ru.ralriro.model.locker.controller;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;

import proguard.annotation.Keep;

import ru.ralriro.model.locker.LockerRanges;

@ApiModel(description = "Состояние контроллера")
@Keep
public class ControllerState implements Serializable {
    private static final long serialVersionUID = 1L;

    @ApiModelProperty(value = "Порядковый номер контроллера", example = "1", required = true, position = 1)
    @SerializedName("controllerNumber")
    private final int controllerNumber;

    @ApiModelProperty(value = "Флаг неисправности", example = "false", allowableValues = "true,false", required = true,
            position = 2
    )
    @SerializedName("malfunction")
    private final boolean malfunction;

    /**
     * The number must lie in 0..40 inclusive; e.g. -1 throws IllegalArgumentException.
     */
    public ControllerState(int controllerNumber, boolean malfunction) {
        LockerRanges.checkControllerNumber(controllerNumber);
        this.controllerNumber = controllerNumber;
        this.malfunction = malfunction;
    }

    public int getControllerNumber() {
        return controllerNumber;
    }

    public boolean isMalfunction() {
        return malfunction;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Comparing getClass means a subclass instance never equals a ControllerState, which keeps
        // equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ControllerState other = (ControllerState) o;
        // Both fields must match: controller 1 working and controller 1 malfunctioning are
        // different values.
        return controllerNumber == other.controllerNumber && malfunction == other.malfunction;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals, so equal states give equal hash codes.
        return Objects.hash(controllerNumber, malfunction);
    }

    @Override
    public String toString() {
        return "ControllerState{" +
                "controllerNumber=" + controllerNumber +
                ", malfunction=" + malfunction +
                '}';
    }
}
