/*
 * Reports the status of one device as a class, a number, an integer state code and bit flags,
 * serializable and annotated for Gson and Swagger. The state is zero when the device is fine and
 * negative for the listed failures, with a separate code for a device that is absent. isOk and
 * isMissing test for those two cases, and hasFlag tests bits in flags.
 */
package ru.ralriro.model.hardware;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;

import proguard.annotation.Keep;

@ApiModel(description = "Общая информация о состоянии устройства")
@Keep
public class DeviceState implements Serializable {
    private static final long serialVersionUID = 1L;

    // state values
    public static final int STATE_OK = 0;

    /**
     * Failure codes run from -1 down to -8; any non-zero state makes isOk false.
     */
    public static final int STATE_CREATING_ERROR = -1;
    public static final int STATE_IO_ERROR = -2;
    public static final int STATE_EMPTY = -3;
    public static final int STATE_BUSY = -4;
    public static final int STATE_JAM = -5;
    public static final int STATE_UNKNOWN = -6;
    public static final int STATE_COMMON_ERROR = -7;
    public static final int STATE_SERVICING = -8;

    /**
     * Kept apart from the failure range; isMissing checks only this value.
     */
    public static final int STATE_MISSING = -100;

    // flags values
    public static final int FLAG_OK = 0;

    /**
     * Sets bit 31, the sign bit, so this flag alone makes flags equal Integer.MIN_VALUE. hasFlag
     * still detects it, because it tests the AND result against zero rather than for a positive
     * value.
     */
    public static final int FLAG_UNSTABLE_CONNECTION = 1 << 31;

    @ApiModelProperty(value = "Класс устройства", example = "1", required = true, position = 1)
    @SerializedName("deviceClass")
    private final int deviceClass;

    @ApiModelProperty(value = "Номер устройства", example = "2", required = true, position = 2)
    @SerializedName("number")
    private final int number;

    /**
     * state of devices
     */
    @ApiModelProperty(value = "Статус устройства:\n" +
            "0 - Всё в порядке;\n" +
            "-1 - Невозможно создать устройство, однако его настройка присутствует в конфиге;\n" +
            "-2 - Ошибка ввода-вывода;\n" +
            "-3 - Пустой;\n" +
            "-4 - Занят;\n" +
            "-5 - Зажеван;\n" +
            "-6 - Статус еще не запрошен (Можно интерпритировать как ошибку);\n" +
            "-7 - Общая ошибка устройства;\n" +
            "-8 - Устройство находится на сервисном обслуживании. Например, производится обновление прошивки;\n" +
            "-100 - Устройство отсутствует (нет конфига, деактивировано явно).\n", example = "3",required = true, position = 3)
    @SerializedName("state")
    private final int state;

    /**
     * flags of devices
     */
    @ApiModelProperty(value = "Флаги устройства", example = "0", required = true, position = 4)
    @SerializedName("flags")
    private int flags;

    /**
     * Number and flags default to 0.
     */
    public DeviceState(final int deviceClass, final int state) {
        this(deviceClass, state, 0);
    }

    /**
     * Number defaults to 0.
     */
    public DeviceState(final int deviceClass, final int state, final int flags) {
        this(deviceClass, 0, state, flags);
    }

    public DeviceState(final int deviceClass, final int number, final int state, final int flags) {
        this.deviceClass = deviceClass;
        this.number = number;
        this.state = state;
        this.flags = flags;
    }

    public int getDeviceClass() {
        return deviceClass;
    }

    public int getNumber() {
        return number;
    }

    public int getState() {
        return state;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Compares with the literal 0, the same value as STATE_OK.
     */
    public boolean isOk() {
        return state == 0;
    }

    public boolean isMissing() {
        return state == STATE_MISSING;
    }

    /**
     * True if any bit of the argument is set in flags. With flags 5 (binary 101), hasFlag(4) is
     * true and hasFlag(2) is false. hasFlag(FLAG_OK) is false for every flags value, since ANDing
     * with 0 gives 0.
     */
    public boolean hasFlag(final int flag) {
        return (flags & flag) != 0;
    }

    @Override
    public String toString() {
        return "DeviceState{"
                + "deviceClass=" + deviceClass
                + ", number=" + number
                + ", state=" + state
                + ", flags=" + flags
                + '}';
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // Accepts subclass instances too, unlike a getClass comparison.
        if (!(obj instanceof DeviceState)) {
            return false;
        }

        final DeviceState other = (DeviceState)obj;

        return deviceClass == other.deviceClass
                && number == other.number
                && state == other.state
                && flags == other.flags;
    }

    /**
     * Hashes the same four fields that equals compares, keeping equal states at equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(deviceClass, number, state, flags);
    }
}
