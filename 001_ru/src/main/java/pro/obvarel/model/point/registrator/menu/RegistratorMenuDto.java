/*
 * Registrator menu settings plus the top level of the menu tree, where groups hold child groups
 * and items hold menu entries. Gson fills and writes the private fields directly, as there is only
 * the implicit constructor and no accessors, and toString is the only method.
 */
package pro.obvarel.model.point.registrator.menu;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import pro.obvarel.annotation.Operation;

/**
 * Предоставляет логическое представление меню в виде древовидной структуры.
 */
@Operation(name = "registratorMenu")
@Schema(description = "Меню регистратора")
public class RegistratorMenuDto {

    @SerializedName("confirmQueuing")
    @Schema(description = "Подтверждать на стойке регистрации постановку в очередь", example = "true", requiredMode = Schema.RequiredMode.REQUIRED)
    private boolean confirmQueuing;

    @SerializedName("preRegistrationAvailable")
    @Schema(description = "Доступна ли на точке регистрация по предварительной записи", example = "true", requiredMode = Schema.RequiredMode.REQUIRED)
    private boolean preRegistrationAvailable;

    /**
     * Plain int with no check: the schema lists 0, 1 and 2, so ticketOption 2 means no printing
     * with the number shown on screen, while a missing key leaves 0, the print mode.
     */
    @SerializedName("ticketOption")
    @Schema(description = "Настройка печати талона:\n" +
            "0 - печатать талон;\n" +
            "1 - спросить о печати талона;\n" +
            "2 - не печатать (номер демонстрируется на экране + текст \"мы бережем лес\").",
            example = "0", requiredMode = Schema.RequiredMode.REQUIRED)
    private int ticketOption;

    /**
     * A missing key leaves null here, unlike the boolean and int fields above, which default to
     * false and 0.
     */
    @SerializedName("groups")
    @Schema(description = "Список дочерних групп", requiredMode = Schema.RequiredMode.REQUIRED)
    private List<Object> groups;

    @SerializedName("items")
    @Schema(description = "Список пунктов меню", requiredMode = Schema.RequiredMode.REQUIRED)
    private List<Object> items;

    @Override
    public String toString() {
        return "MenuProfileDto{" +
                "confirmQueuing=" + confirmQueuing +
                ", preRegistrationAvailable=" + preRegistrationAvailable +
                ", ticketOption=" + ticketOption +
                ", groups=" + groups +
                ", items=" + items +
                '}';
    }
}
