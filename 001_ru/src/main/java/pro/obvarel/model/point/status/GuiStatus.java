/*
 * Immutable wrapper around a single UI status code (0, 10 or 11 per the schema) with value-based
 * equality. Two instances with the same code compare equal and hash alike, so they can be compared
 * directly or used as map and set keys.
 */
package pro.obvarel.model.point.status;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

@Schema(description = "Статус UI")
public class GuiStatus {

    @SerializedName("status")
    @Schema(description = "Статус UI:\n" +
            "0 - ОК\n" +
            "Технический блок:\n" +
            "10 - Отсутствует соединение с вебсокетом (UI не запущен)\n" +
            "11 - Ожидает инициализации со стороны UI (веб сокет соединен, ждем дальнейшей инициализации)",
            example = "0", allowableValues = "0,10,11",
            requiredMode = Schema.RequiredMode.REQUIRED)
    private final int status;


    public GuiStatus(int status) {
        this.status = status;
    }


    public int getStatus() {
        return status;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // GuiStatus, even with the same code.
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        var other = (GuiStatus) o;
        return this.status == other.status;
    }


    @Override
    public int hashCode() {
        // Objects.hash wraps status in a one-element array, giving 31 + status (for example,
        // status 10 hashes to 41), consistent with equals comparing only status.
        return Objects.hash(status);
    }


    @Override
    public String toString() {
        return "GuiStatusDto{" +
                "status=" + status +
                '}';
    }
}
