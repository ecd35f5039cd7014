/*
 * Describes a customer's loyalty card as exchanged in JSON: its kind, the form the user filled in,
 * the external account id, a title, an optional discount and, for bonus cards, a balance. Values
 * are checked in two places: the constructor guards objects built in code, while validate() covers
 * objects Gson builds from JSON without running this constructor. validate() also rejects a blank
 * title, which the constructor checks only for null.
 */
package pro.obvarel.model2.sale.loyalty;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import pro.obvarel.model2.data.DataMoleculeDto;
import pro.obvarel.util2.Preconditions;
import pro.obvarel.validation.json.ObjectNotValidException;
import pro.obvarel.validation.json.Validatable;

import proguard.annotation.Keep;

@Schema(description = "Карта системы лояльности")
@Keep
public class LoyaltyCardDto implements Validatable {

    @Schema(description = """
            Тип карты:
            Bonus - карта с бонусами (копим/тратим)
            Discount - дисконтная (скидочная) карта
            """, requiredMode = Schema.RequiredMode.REQUIRED, allowableValues = "Bonus,Discount")
    @SerializedName("type")
    private final Type type;
    @Schema(description = "Форма, которую ввел пользователь", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("form")
    private final DataMoleculeDto form;
    @Schema(description = "Идентифкатор карты/счета на стороне системы лояльности", example = "AAA123456", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("extId")
    private final String extId;
    @Schema(description = "Титл карты", requiredMode = Schema.RequiredMode.REQUIRED, example = "Золотой счастливчик")
    @SerializedName("title")
    private final String title;
    @Schema(description = "Дисконт по карте", example = "15")
    @SerializedName("discount")
    private final Integer discount;
    @Schema(description = "Баланс бонусной системы (обязателен для типа - Bonus)")
    @SerializedName("bonus")
    private final LoyaltyBonusDto bonus;

    public LoyaltyCardDto(Type type, DataMoleculeDto form, String extId, String title, Integer discount, LoyaltyBonusDto bonus) {
        Preconditions.requireNotNull(type, "type");
        Preconditions.requireNotNull(form, "form");
        Preconditions.requireNotNull(extId, "extId");
        Preconditions.requireNotNull(title, "title");
        // Bonus is required only when the type is Bonus; a Discount card may pass null.
        Preconditions.requireNotNullIf(type == Type.Bonus, bonus, "bonus");
        this.type = type;
        this.form = form;
        this.extId = extId;
        this.title = title;
        this.discount = discount;
        this.bonus = bonus;
    }

    @Override
    public void validate() throws ObjectNotValidException {
        if (type == null) {
            throw new ObjectNotValidException("Type is null");
        }
        if (form == null) {
            throw new ObjectNotValidException("Form is null");
        }
        if (extId == null) {
            throw new ObjectNotValidException("ExtId is null");
        }
        // isBlank() also rejects titles made only of whitespace, such as "   ".
        if (title == null || title.isBlank()) {
            throw new ObjectNotValidException("Title is null or blank");
        }
        // A Discount card skips this, so its bonus may stay null after validation.
        if (type == Type.Bonus) {
            if (bonus == null) {
                throw new ObjectNotValidException("Bonus is null");
            }
        }
    }

    public Type getType() {
        return type;
    }

    public DataMoleculeDto getForm() {
        return form;
    }

    public String getExtId() {
        return extId;
    }

    public String getTitle() {
        return title;
    }

    public Integer getDiscount() {
        return discount;
    }

    public LoyaltyBonusDto getBonus() {
        return bonus;
    }

    @Override
    public String toString() {
        return "LoyaltyCardDto(type=" + this.getType() + ", form=" + this.getForm() + ", extId=" + this.getExtId() + ", title=" + this.getTitle() + ", discount=" + this.getDiscount() + ", bonus=" + this.getBonus() + ")";
    }

    public enum Type {
        @SerializedName("Bonus")
        Bonus,
        @SerializedName("Discount")
        Discount,
    }
}
