/*
 * Reports the result of checking an external payment instrument: a Status, an optional error
 * message and the instrument object. The four convenience constructors all delegate to the
 * three-argument one, where Active stands for success and is checked against both optional fields.
 * Fields are final, so a response is fixed once built, and Gson maps them and the Status names
 * through @SerializedName.
 */
package pro.obvarel.model2.sale.payment.ext.api;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import pro.obvarel.util2.Preconditions;
import pro.obvarel.model2.sale.payment.ext.ExtPaymentInstrumentDto;

import proguard.annotation.Keep;

@Schema(description = "Ответ проверки данных платежного средства")
@Keep
public class ExtPaymentValidateResponseDto {

    @Schema(description = "Статус проверки платежного средства во внешней системе", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("status")
    private final Status status;

    @Schema(description = "Кастомное сообщение об ошибке", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @SerializedName("errorMessage")
    private final String errorMessage;

    @Schema(description = "Обьект платежного средства", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @SerializedName("extPaymentInstrument")
    private final ExtPaymentInstrumentDto extPaymentInstrument;

    /**
     * Passes null for both optional fields, which suits a status other than Active, such as
     * NotExists, Empty or Blocked.
     */
    public ExtPaymentValidateResponseDto(Status status) {
        this(status, null, null);
    }

    public ExtPaymentValidateResponseDto(Status status, String errorMessage) {
        this(status, errorMessage, null);
    }

    /**
     * Success shortcut: the status is fixed to Active and no error message is set.
     */
    public ExtPaymentValidateResponseDto(ExtPaymentInstrumentDto extPaymentInstrument) {
        this(Status.Active, null, extPaymentInstrument);
    }

    public ExtPaymentValidateResponseDto(Status status, ExtPaymentInstrumentDto extPaymentInstrument) {
        this(status, null, extPaymentInstrument);
    }

    /**
     * For example, (Blocked, "msg", null) makes the Active condition false for both checks and
     * keeps the message. (Active, null, instrument) meets both Active rules. Any status other than
     * Active is not bound by either rule.
     */
    public ExtPaymentValidateResponseDto(Status status, String errorMessage, ExtPaymentInstrumentDto extPaymentInstrument) {
        Preconditions.requireNotNull(status, "status");
        Preconditions.requireNullIf(status == Status.Active, errorMessage, "errorMessage");
        Preconditions.requireNotNullIf(status == Status.Active, extPaymentInstrument, "extPaymentInstrument");

        this.status = status;
        this.errorMessage = errorMessage;
        this.extPaymentInstrument = extPaymentInstrument;
    }

    public Status getStatus() {
        return this.status;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public ExtPaymentInstrumentDto getExtPaymentInstrument() {
        return this.extPaymentInstrument;
    }

    @Override
    public String toString() {
        return "ExtPaymentValidateResponseDto(status=" + this.getStatus() + ", errorMessage=" + this.getErrorMessage() + ", extPaymentInstrument=" + this.getExtPaymentInstrument() + ")";
    }

    /**
     * Only Active is treated specially by the constructor; NotExists, Empty and Blocked are
     * handled alike there.
     */
    @Keep
    public enum Status {
        @SerializedName("Active")
        Active,
        @SerializedName("NotExists")
        NotExists,
        @SerializedName("Empty")
        Empty,
        @SerializedName("Blocked")
        Blocked
    }

}
