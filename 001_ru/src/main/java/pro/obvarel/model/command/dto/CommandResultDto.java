/*
 * Immutable record of one command's outcome, which Gson writes under the names id, status and
 * message, with the same fields described for the OpenAPI schema. The constructor sets all three
 * values once, and the getters and toString only read them back.
 */
package pro.obvarel.model.command.dto;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Результат выполнения команды на точке
 */
@Schema(description = "Результат выполнения команды на точке")
public class CommandResultDto {

    @Schema(description = "Уникальный идентификатор команды", requiredMode = Schema.RequiredMode.REQUIRED, example = "1")
    @SerializedName("id")
    private final long id;

    /**
     * Status is a plain int; the schema lists 30 and 40 as the allowed values, and the constructor
     * stores whatever it is given.
     */
    @Schema(description = "Статус выполнения:\n30 - Выполнена;\n40 - Ошибка выполнения.",
            requiredMode = Schema.RequiredMode.REQUIRED, allowableValues = "30,40", example = "30")
    @SerializedName("status")
    private final int status;

    /**
     * Not marked as required, so it may be null; toString then prints message='null'.
     */
    @Schema(description = "Комментарий к результату", example = "class java.io.IOException:No space left on device")
    @SerializedName("message")
    private final String message;

    public CommandResultDto(long id, int status, String message) {
        this.id = id;
        this.status = status;
        this.message = message;
    }

    public long getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "CommandResultDto{" +
                "id=" + id +
                ", status=" + status +
                ", message='" + message + '\'' +
                '}';
    }
}
