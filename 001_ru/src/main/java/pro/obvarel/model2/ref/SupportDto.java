/*
 * Carries technical support contacts: one default phone, extra phones, a website, an email
 * address, messenger handles and free text. Each phone is a SupportPhoneDto that may name an
 * OperatorDto. All three classes only store constructor arguments and return them through getters.
 * The two nested classes implement Serializable, while SupportDto itself does not. Gson maps
 * fields to JSON through @SerializedName, and ProGuard @Keep preserves all three classes for that
 * reflective mapping.
 */
package pro.obvarel.model2.ref;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import pro.obvarel.annotation.Operation;

import proguard.annotation.Keep;

@Schema(description = "Информация о технической поддержке")
@Operation(name = "support")
@Keep
public class SupportDto {
    @Schema(description = "Основной номер поддержки", example = "+70001112233")
    @SerializedName("defaultPhone") private final SupportPhoneDto defaultPhone;

    @Schema(description = "Дополнительные номера поддержки")
    @SerializedName("addPhones") private final List<SupportPhoneDto> addPhones;

    @Schema(description = "Сайт подежки", example = "https://helpdesk.example/#contacts")
    @SerializedName("url") private final String url;

    @Schema(description = "Адрес электронной почты", example = "support@helpdesk.example")
    @SerializedName("email") private final String email;

    @Schema(description = "Skype поддержки", example = "helpdesk_support")
    @SerializedName("skype") private final String skype;

    @Schema(description = "Telegram поддержки", example = "@helpdesk_support")
    @SerializedName("telegram") private final String telegram;

    @Schema(description = "Whatsapp поддержки", example = "+70009998877")
    @SerializedName("whatsapp") private final String whatsapp;

    @Schema(description = "Дополнительная информация", example = "Мы всегда вам рады помочь")
    @SerializedName("info") private final String info;

    /**
     * Stores every argument without checks, and keeps addPhones by reference, so changes to the
     * caller's list show through getAddPhones.
     */
    public SupportDto(SupportPhoneDto defaultPhone, List<SupportPhoneDto> addPhones, String url, String email, String skype, String telegram, String whatsapp, String info) {
        this.defaultPhone = defaultPhone;
        this.addPhones = addPhones;
        this.url = url;
        this.email = email;
        this.skype = skype;
        this.telegram = telegram;
        this.whatsapp = whatsapp;
        this.info = info;
    }

    public SupportPhoneDto getDefaultPhone() {
        return this.defaultPhone;
    }
    public List<SupportPhoneDto> getAddPhones() {
        return this.addPhones;
    }
    public String getUrl() {
        return this.url;
    }
    public String getEmail() {
        return this.email;
    }
    public String getSkype() {
        return this.skype;
    }
    public String getTelegram() {
        return this.telegram;
    }
    public String getWhatsapp() {
        return this.whatsapp;
    }
    public String getInfo() {
        return this.info;
    }
    @Override
    public String toString() {
        // Phones print through their nested toString, for example
        // defaultPhone=SupportDto.SupportPhoneDto(phone=+70001112233, freeCall=true,
        // operator=null), and null fields show as null.
        return "SupportDto(defaultPhone=" + this.getDefaultPhone() + ", addPhones=" + this.getAddPhones() + ", url=" + this.getUrl() + ", email=" + this.getEmail() + ", skype=" + this.getSkype() + ", telegram=" + this.getTelegram() + ", whatsapp=" + this.getWhatsapp() + ", info=" + this.getInfo() + ")";
    }

    @Keep
    @Schema(description = "Номер поддержки")
    public static class SupportPhoneDto implements Serializable {
        /**
         * A fixed value keeps Java serialization compatible across builds while the field layout
         * stays compatible; Gson skips static fields by default, so this never appears in JSON.
         */
        private static final long serialVersionUID = 1L;
        @Schema(description = "Номер телефона", requiredMode = Schema.RequiredMode.REQUIRED, example = "+70001112233")
        @SerializedName("phone") private final String phone;

        @Schema(description = "Является ли звонок на этот номер бесплатным", requiredMode = Schema.RequiredMode.REQUIRED, example = "true")
        @SerializedName("freeCall") private final boolean freeCall;

        @Schema(description = "В случае указания оператора - звонок только с этого оператора является бесплатным")
        @SerializedName("operator") private final OperatorDto operator;

        public SupportPhoneDto(String phone, boolean freeCall, OperatorDto operator) {
            this.phone = phone;
            this.freeCall = freeCall;
            this.operator = operator;
        }

        public String getPhone() {
            return this.phone;
        }

        public boolean isFreeCall() {
            return this.freeCall;
        }

        public OperatorDto getOperator() {
            return this.operator;
        }

        @Override
        public String toString() {
            return "SupportDto.SupportPhoneDto(phone=" + this.getPhone() + ", freeCall=" + this.isFreeCall() + ", operator=" + this.getOperator() + ")";
        }
    }

    @Keep
    @Schema(description = "Мобильный оператор")
    public static class OperatorDto implements Serializable {
        private static final long serialVersionUID = 1L;
        @Schema(description = "Код оператора", requiredMode = Schema.RequiredMode.REQUIRED, example = "mts")
        @SerializedName("id") private final String id;

        @Schema(description = "Наименование", requiredMode = Schema.RequiredMode.REQUIRED, example = "МТС")
        @SerializedName("name") private final String name;

        /**
         * Stores both values unchecked, so null id or name pass through to the getters and
         * toString.
         */
        public OperatorDto(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }

        @Override
        public String toString() {
            return "SupportDto.OperatorDto(id=" + this.getId() + ", name=" + this.getName() + ")";
        }
    }
}
