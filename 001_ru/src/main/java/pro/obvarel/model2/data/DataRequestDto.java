package pro.obvarel.model2.data;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import pro.obvarel.util2.Preconditions;

import proguard.annotation.Keep;

/**
 * Request of the universal form method: an action key plus its form. FUNCTION_DEFAULT is also the
 * schema example, so it has to stay a compile-time constant for the annotation.
 */
@Schema(description = "Запрос универсального метода, для формы")
@Keep
public class DataRequestDto {

    /**
     * Функция по умолчанию
     */
    public static final String FUNCTION_DEFAULT = "default";

    /**
     * Идентификатор функции
     */
    @Schema(
            description = "Идентификатор ф-ии",
            requiredMode = Schema.RequiredMode.REQUIRED,
            example = DataRequestDto.FUNCTION_DEFAULT
    )
    @SerializedName("action")
    @NotBlank
    private final String action;

    /**
     * Параметры вызываемой ф-ии
     */
    @Schema(
            description = "Параметры вызываемой ф-ии",
            requiredMode = Schema.RequiredMode.REQUIRED
    )
    @SerializedName("form")
    @Valid
    @NotNull
    private final DataMoleculeDto form;

    /**
     * Конструктор формы запроса, для дефолтной функции
     * @param form - данные для отправки на серверную часть
     */
    public DataRequestDto(final DataMoleculeDto form) {
        // Uses the "default" action key.
        this(DataRequestDto.FUNCTION_DEFAULT, form);
    }

    /**
     * General constructor.
     * @param action - action key
     * @param form - form to specified action
     */
    public DataRequestDto(final String action, final DataMoleculeDto form) {
        // These checks run only for objects built in code. Gson, with no no-argument constructor
        // here, normally creates instances without calling it, so deserialized input relies on the
        // validation annotations instead.
        Preconditions.requireNotBlank(action, "action");
        Preconditions.requireNotNull(form,"form");
        this.action = action;
        this.form = form;
    }

    // region toString

    @Override
    public String toString() {
        return "DataRequestDto{" +
                "action='" + action + '\'' +
                ", form=" + form +
                '}';
    }

    // endregion

    // region getters/setters

    /**
     * Action
     */
    public String getAction() {
        return action;
    }

    /**
     * Form to action
     */
    public DataMoleculeDto getForm() {
        return form;
    }

    // endregion

}
