/*
 * Holds one command for a point, with each field bound to a Gson JSON key. The fields are read
 * only through getters and no constructor or setter assigns them, so values come in by reflective
 * filling such as Gson deserialization, and otherwise stay 0 or null.
 */
package pro.obvarel.model.command;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;

/**
 * Команда для выполнения на точке. Например, перезагрузка точки.
 */
@Schema(description = "Команда для выполнения на точке. Например, перезагрузка точки")
public class CommandDto {
    /**
     * id and type are primitives, so a command whose JSON lacks them reads as 0 rather than null,
     * and a missing type cannot be told apart from the listed code 0.
     */
    @Schema(description = "Уникальный идентификатор команды", requiredMode = Schema.RequiredMode.REQUIRED, example = "1")
    @SerializedName("id")
    private long id;

    @Schema(description = """
            Тип команды:
            0 - Перезагрузка компьютера;
            1 - Выключение компьютера;
            10 - Перезагрузка ПО;
            20 - Запрос логов;
            21 - Запрос скриншота.""",
            requiredMode = Schema.RequiredMode.REQUIRED, example = "1")
    @SerializedName("type")
    private int type;

    /**
     * dateFrom and dateTo stay null unless the JSON carries them, and the schema ties them to log
     * requests only.
     */
    @Schema(description = """
            Дата начала для запроса логов""", example = "2021-01-26")
    @SerializedName("dateFrom")
    private LocalDate dateFrom;

    @Schema(description = """
            Дата окончания для запроса логов""", example = "2021-01-27")
    @SerializedName("dateTo")
    private LocalDate dateTo;


    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public LocalDate getDateFrom() {
        return dateFrom;
    }

    public LocalDate getDateTo() {
        return dateTo;
    }

    /**
     * Prints all four fields, with absent dates shown as the text null.
     */
    @Override
    public String toString() {
        return "CommandDto{" +
                "id=" + id +
                ", type=" + type +
                ", dateFrom=" + dateFrom +
                ", dateTo=" + dateTo +
                '}';
    }
}
