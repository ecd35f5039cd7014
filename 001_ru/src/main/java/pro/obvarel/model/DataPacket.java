/*
 * Immutable generic envelope that carries one payload of type T together with a numeric packet id,
 * a request type code and a creation timestamp. Gson maps each field to the JSON key given by its
 * SerializedName, and the Swagger Schema annotations describe the same fields for the API
 * documentation. The four-argument constructor rejects a missing timestamp or payload, so packets
 * built through it always hold both. No getters are declared, so the fields are read only through
 * serialization or toString.
 */
package pro.obvarel.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;

@SuppressWarnings("unused")
@Schema(description = "Пакет данных для отправки")
public class DataPacket<T> {

    @Schema(description = "Уникальный идентификатор пакета", requiredMode = Schema.RequiredMode.REQUIRED, example = "1")
    @SerializedName("id")
    private final int id;

    /**
     * The type is a plain int: allowableValues only documents the accepted codes in the API schema
     * and nothing here checks it, so any int, such as 20, is stored as given.
     */
    @Schema(description = "Тип запроса:\n" +
            "0 - Сообщение с точки;\n" +
            "1 - Информация о системе;\n" +
            "2 - Сетевые интерфейсы;\n" +
            "3 - Информация об устройстве;\n" +
            "4 - Информация о состоянии устройства;\n" +
            "5 - Версия системы;\n" +
            "6 - Состояние контроллеров;\n" +
            "7 - Состояние линии контроллеров;\n" +
            "8 - Выдача клиенту;\n" +
            "9 - Ping;\n" +
            "10 - Открытие сессии почтомата;\n" +
            "11 - Закрытие сессии почтомата;\n" +
            "12 - Оплата за доставку;\n" +
            "13 - Действие клиента над предметом аренды;\n" +
            "14 - Действие курьера над предметом аренды;\n" +
            "15 - Создания операции платного хранения;\n" +
            "16 - Продление операции платного хранения;\n" +
            "17 - Действие над операцией платного хранения;;\n" +
            "18 - Загрузка по форме;\n" +
            "19 - Продажа;\n" +
            "33 - Документы устройств самообслуживания;" +
            "34 - Оценка клиентом выдачи заказа;", requiredMode = Schema.RequiredMode.REQUIRED,  allowableValues = "0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,33,34", example = "2")
    @SerializedName("type")
    private final int type;

    @Schema(description = "Дата создания пакета", requiredMode = Schema.RequiredMode.REQUIRED, example = "2020-10-02T14:53:18.851+0700")
    @SerializedName("created")
    private final Date created;

    @Schema(description = "Данные в пакете", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("data")
    private final T data;

    public DataPacket(int id, int type, Date created, T data) {
        // Both null checks run before any field is assigned, so a rejected call leaves no partly
        // built object; id and type are primitives and need no check, so zero is accepted for
        // each.
        if(created == null) throw new IllegalArgumentException("Created is null");
        if(data == null) throw new IllegalArgumentException("Data is null");
        this.id = id;
        this.type = type;
        this.created = created;
        this.data = data;
    }

    /**
     * Concatenates all four fields; data is rendered through its own toString and created through
     * Date's default format, so the output depends on the payload type.
     */
    @Override
    public String toString() {
        return "DataPacket{" +
                "id=" + id +
                ", type=" + type +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
