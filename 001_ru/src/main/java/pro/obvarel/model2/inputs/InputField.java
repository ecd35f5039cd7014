/*
 * Describes one input field sent to a client: a required key and title, optional help text, the
 * Keyboard to show and a length limit, with Gson names and Swagger schema set for each field. The
 * constructor validates every argument except help before assigning it, and the getters and
 * toString only read the stored values.
 */
package pro.obvarel.model2.inputs;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;

import pro.obvarel.util2.Preconditions;

import proguard.annotation.Keep;

@Schema(description = "Поле ввода")
@Keep
public class InputField {

    /**
     * Gson can build an instance without calling the constructor, so these validation annotations
     * are what check deserialized objects.
     */
    @Schema(description = "Ключ поля ввода",
            example = "id1",
            requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("key")
    @NotBlank
    private final String key;

    @Schema(description = "Заголовок поля ввода",
            example = "Номер телефона",
            requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("title")
    @NotBlank
    private String title;

    @Schema(description = "Строка помощи",
            example = "Введите номер телефона без пробелов и разделителей начиная с +7")
    @SerializedName("help")
    private String help;

    @Schema(description = "Клавиатура, используемая на данном поле ввода",
            requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("keyboard")
    private Keyboard keyboard;

    @Schema(description = "Минимальная длина сообщения, введённого пользователем",
            example = "10",
            requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("maxLength")
    @Min(1)
    private int maxLength;

    /**
     * Rejects bad input before any field is set, in the order key, title, keyboard, maxLength, so
     * a failing call never returns a half-built object; help is not checked and may be null.
     */
    public InputField(final String key,
                      final String title,
                      final String help,
                      final Keyboard keyboard,
                      final int maxLength) {
        Preconditions.requireNotBlank(key,"key");
        Preconditions.requireNotBlank(title,"title");
        Preconditions.requireNotNull(keyboard,"keyboard");
        // This matches the @Min(1) constraint on the field: 10 passes, while 0 or a negative limit
        // fails here.
        Preconditions.requirePositive(maxLength,"maxLength");
        this.key = key;
        this.title = title;
        this.help = help;
        this.keyboard = keyboard;
        this.maxLength = maxLength;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getHelp() {
        return help;
    }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    public int getMaxLength() {
        return maxLength;
    }

    @Override
    public String toString() {
        // Prints help as null when it was not given.
        return "InputField(key=" + this.getKey() + ", title=" + this.getTitle() + ", help=" + this.getHelp() + ", keyboard=" + this.getKeyboard() + ", maxLength=" + this.getMaxLength() + ")";
    }

}
