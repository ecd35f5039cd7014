/*
 * Describes a loyalty system to the client: its id, display name, how a customer is identified,
 * and a regular expression the UI applies to card numbers. Values are set once in the constructor
 * and read back through getters, and Gson maps each field to the JSON key in its SerializedName.
 */
package pro.obvarel.model.sale;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import proguard.annotation.Keep;

@Schema(description = "Система лояльности")
@Keep
public class LoyaltySystemDto {
    @Schema(description = "Уникальный идентификатор системы лояльности", example = "666")
    @SerializedName("id")
    private final int id;
    @Schema(description = "Наименование", example = "Скидочки на всё 99%")
    @SerializedName("name")
    private final String name;
    /**
     * Only 0, 1 and 2 are listed as allowable in the schema; they match the constants in
     * IdentificationType, which callers can use instead of bare numbers.
     */
    @Schema(description =
            "Тип идентификации клиента:\n" +
            "0 - Считывание ID (сканер штрих-кода, беспроводная карта);\n" +
            "1 - Ввод номера телефона." +
            "2 - Брать значения из бизнес модуля",
            example = "0",
            allowableValues = {"0", "1", "2"})
    @SerializedName("identificationType")
    private final int identificationType;
    /**
     * Carried as plain text for the UI and never compiled or applied here; with the schema
     * example, 123456 matches and 12345 does not, since six to sixteen digits are required.
     */
    @Schema(description = "Регулярное выражение для проверки карт лояльности на стороне UI", example = "^\\d{6,16}$")
    @SerializedName("loyaltyCardRegexp")
    private final String loyaltyCardRegexp;

    @Keep
    public static final class IdentificationType {
        public static final int BY_ID = 0;
        public static final int BY_PHONE = 1;
        public static final int BY_BUSINESS_MODULE = 2;

        private IdentificationType() {}
    }

    /**
     * Stores its arguments as given, with no range check on identificationType, and keeps a null
     * name or pattern.
     */
    public LoyaltySystemDto(int id, String name, int identificationType, String loyaltyCardRegexp) {
        this.id = id;
        this.name = name;
        this.identificationType = identificationType;
        this.loyaltyCardRegexp = loyaltyCardRegexp;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIdentificationType() {
        return identificationType;
    }

    public String getLoyaltyCardRegexp() {
        return loyaltyCardRegexp;
    }

    @Override
    public String toString() {
        return "LoyaltySystemDto{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", identificationType=" + identificationType +
                ", loyaltyCardRegexp='" + loyaltyCardRegexp + '\'' +
                '}';
    }
}
