/*
 * Generic immutable API response holding a numeric result code, two display texts, an optional
 * extra note and an optional payload. The constructors chain down to the five-argument one and
 * fill the missing parts: the data-only form gives code 0 with "OK" for both texts, the
 * three-argument form drops the payload, and the four-argument form leaves extraInfo null.
 * isSuccess treats only code 0 as success, which matches what the data-only constructor produces.
 * The shared OK constant is that success result with no payload. Gson writes the fields under
 * their SerializedName keys.
 */
package pro.obvarel.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

@SuppressWarnings("unused")
@Schema(description = "Ответ API")
public class ServerResult<T> {

    /**
     * Shared success response with null data; every field is final and the payload is absent, so
     * the one instance can be returned for any empty success.
     */
    public static final ServerResult<Void> OK = new ServerResult<>(null);

    /**
     * Entries such as 4xx in allowableValues document whole ranges of codes rather than single
     * values; nothing validates the code, so any int is stored as given.
     */
    @Schema(description = "Код ошибки:\n" +
            "0 - успех;\n" +
            "1 - внутренняя ошибка сервера;\n" +
            "2 - доступ запрещён;\n" +
            "4 - неверные данные в запросе;\n" +
            "10 - очередь не найдена;\n" +
            "11 - очередь не активна;\n" +
            "12 - профиль очереди не найден;\n" +
            "13 - профиль очереди неактивен;\n" +
            "14 - ошибка неверного пина;\n" +
            "15 - ошибка регистрации клиента;\n" +
            "100 - ошибка почтомата;\n" +
            "150 - сервис для оценки обслуживания не найден;\n" +
            "151 - сервис для оценки обслуживания не завершён;\n" +
            "152 - сервис для оценки обслуживания завершён очень давно;\n" +
            "153 - сервис для оценки обслуживания уже оценен;\n" +
            "200 - ошибка кассы самообслуживания;\n" +
            "250 - ошибка нотификаций;\n" +
            "300 - ошибка проверки во внешней системе;\n" +
            "301 - ошибка проверки пользователя во внешней системе;\n" +
            "320 - команда для точки не найдена;\n" +
            "321 - команда принадлежит другой точке;\n" +
            "322 - команда принадлежит другой точке;\n" +
            "4xx - ошибка загрузки на почтомате;\n" +
            "5xx - ошибка подтверждения загрузки на почтомате;\n" +
            "6xx - ошибка работы с камерой хранения;\n" +
            "7xx - ошибка работы с почтоматным сервисом;\n" +
            "8xx - ошибка проверки формы;\n" +
            "9xx - ошибка работы с файлами;\n", requiredMode = Schema.RequiredMode.REQUIRED,  allowableValues = "0,1,2,4,10,11,12,13,14,15,100,150,151,152,153,200,250,300,301,320,321,322,4xx,5xx,6xx,7xx,8xx,9xx", example = "1")
    @SerializedName("code")
    private final int code;

    @Schema(description = "Описание ошибки (выводится как заголовок на диалоге ошибки). См.\n" +
            "          [изображение](http://203.0.113.10/images/error-dialog.png)", requiredMode = Schema.RequiredMode.REQUIRED, example = "Ошибка регистрации")
    @SerializedName("description")
    private final String description;

    @Schema(description = "Детализация ошибки (выводится как дополнительное описание на диалоге\n" +
            "          ошибки). См.\n" +
            "          [изображение](http://203.0.113.10/images/error-dialog.png)", requiredMode = Schema.RequiredMode.REQUIRED, example = "Обратитесь к администратору")
    @SerializedName("message")
    private final String message;

    @Schema(description = "Дополнительная информация", requiredMode = Schema.RequiredMode.REQUIRED, example = "В ответе не найден обязательный заголовок")
    @SerializedName("extraInfo")
    private final String extraInfo;

    @Schema(description = "Данные ответа")
    @SerializedName("data")
    private final T data;

    /**
     * With code 0 and "OK" for both texts, isSuccess returns true; passing null data gives a
     * result equal in content to OK but as a new instance.
     */
    public ServerResult(T data) {
        this(0, "OK", "OK", data);
    }

    /**
     * The parameters come as message then description, the reverse of the field order, so callers
     * pass the dialog detail text second and the title third; data and extraInfo end up null.
     */
    public ServerResult(int code, String message, String description) {
        this(code, message, description, null);
    }

    public ServerResult(int code, String message, String description, T data) {
        this(code, message, description, null, data);
    }

    /**
     * The single place where the fields are set; nothing is checked, so any of the strings or the
     * data may be null.
     */
    public ServerResult(int code, String message, String description, String extraInfo, T data) {
        this.code = code;
        this.message = message;
        this.description = description;
        this.extraInfo = extraInfo;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Any code other than 0, including negative values, counts as failure; hidden from the schema
     * so the API description does not list it as a property.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    @Schema(hidden = true)
    public boolean isSuccess() {
        return code == 0;
    }

    /**
     * Hidden from the schema because the data field already documents the payload.
     */
    @Schema(hidden = true)
    public T getData() {
        return data;
    }

    /**
     * The three strings are wrapped in single quotes, so a null text prints as 'null', while data
     * is printed unquoted through its own toString.
     */
    @Override
    public String toString() {
        return "ServerResult{" +
                "code=" + code +
                ", description='" + description + '\'' +
                ", message='" + message + '\'' +
                ", extraInfo='" + extraInfo + '\'' +
                ", data=" + data +
                '}';
    }
}
