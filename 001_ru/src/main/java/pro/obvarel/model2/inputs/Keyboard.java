/*
 * Configures the on-screen keyboard for an InputField: a Type from the nested enum and, for letter
 * keyboards, a list of layouts. The constructor ties the two together so that layouts are present
 * only for Letter, matching the rule stated in the layouts schema.
 */
package pro.obvarel.model2.inputs;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Arrays;

import javax.validation.constraints.NotNull;

import pro.obvarel.util2.Preconditions;

import proguard.annotation.Keep;

@Schema(description = "Конфиг клавиатуры для поля ввода")
@Keep
public class Keyboard {

    /**
     * Enum Типов символов.
     */
    @Keep
    public enum Type {
        /*цифровая*/
        @SerializedName("Digital")
        Digital,
        /*буквенная*/
        @SerializedName("Letter")
        Letter
    }

    @Schema(description = "Тип клавиатуры:\n" +
            "Digital - цифровая;\n" +
            "Letter - буквенная;\n",
            example = "id1",
            requiredMode = Schema.RequiredMode.REQUIRED,
            allowableValues = "Digital,Letter"
    )
    @SerializedName("type")
    @NotNull
    private final Type type;

    @Schema(description = "Раскладки на клавиатуре (обязательно для типа - Letter и " +
            "обязательно отсутствует для типа Digital)",
            example = "[\"ru\",\"en\"]",
            requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("layouts")
    private final String[] layouts;

    /**
     * Checks type first so the two layout checks can compare it: Digital with layouts such as
     * ["ru"] is rejected by the null check, and Letter goes to requireValidArray, whose last flag
     * is passed as true.
     */
    public Keyboard(final Type type, final String[] layouts) {
        Preconditions.requireNotNull(type,"type");
        Preconditions.requireNullIf(type == Type.Digital, layouts,"layouts");
        Preconditions.requireValidArray(type == Type.Letter, layouts,"layouts", true);
        this.type = type;
        this.layouts = layouts;
    }

    public Type getType() {
        return type;
    }

    public String[] getLayouts() {
        return layouts;
    }

    @Override
    public String toString() {
        // Arrays.deepToString prints the layout contents, for example [ru, en], and prints null
        // for a Digital keyboard.
        return "Keyboard(type=" + this.getType() + ", layouts=" + Arrays.deepToString(this.getLayouts()) + ")";
    }

}
