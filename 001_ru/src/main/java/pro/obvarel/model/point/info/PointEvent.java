/*
 * Immutable event reported from a point, carrying a numeric type code, a message and a creation
 * time. The accepted type codes are listed in the schema description. The date is not a
 * constructor argument: it is stamped by the field initializer when the object is built, so it
 * records when the object was constructed rather than a time passed in.
 */
package pro.obvarel.model.point.info;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;

@Schema(description = "Событие с точки")
public class PointEvent {

    /**
     * Тип события
     */
    @Schema(description = "Тип события:\n" +
            "1 - Инфо сообщение;\n" +
            "2 - Предупреждение;\n" +
            "3 - Ошибка;\n" +
            "10 - Точка: старт;\n" +
            "11 - Точка: нет связи;\n" +
            "13 - Точка: пакеты застряли;\n",
            requiredMode = Schema.RequiredMode.REQUIRED,
            example = "10", allowableValues = {"1, 2, 3, 10, 11, 13"})
    @SerializedName("type")
    private final int type;


    /**
     * Дата создания события
     */
    @Schema(description = "Дата создания", requiredMode = Schema.RequiredMode.REQUIRED,
            example = "2020-05-21 15:22:33.444")
    @SerializedName("date")
    private final Date date = new Date();


    /**
     * Сообщение события
     */
    @Schema(description = "Сообщение", requiredMode = Schema.RequiredMode.REQUIRED,
            example = "Недостаточно памяти для старта")
    @SerializedName("message")
    private final String message;


    /**
     * Any int is stored as type, with no check against the listed codes; date has already been set
     * by its initializer before this body runs.
     */
    public PointEvent(int type, String message) {
        this.type = type;
        this.message = message;
    }


    /**
     * The date is printed through Date.toString, which uses the JVM default time zone and not the
     * format shown in the schema example.
     */
    @Override
    public String toString() {
        return "Event{" +
                "type=" + type +
                ", date=" + date +
                ", message='" + message + '\'' +
                '}';
    }
}
