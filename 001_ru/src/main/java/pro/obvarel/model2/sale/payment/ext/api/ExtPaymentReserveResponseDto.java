/*
 * Describes the outcome of a reserve request: a Result flag, an optional error message and, on
 * success, the reserve operation data. Every public constructor funnels into the three-argument
 * one, which ties the two optional fields to whether the result is Success. Gson reads and writes
 * the fields under their @SerializedName keys.
 */
package pro.obvarel.model2.sale.payment.ext.api;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import pro.obvarel.util2.Preconditions;
import pro.obvarel.model2.sale.payment.ext.ExtPaymentOperationDto;

import proguard.annotation.Keep;

@Schema(description = "Операция по резерву")
@Keep
public class ExtPaymentReserveResponseDto {

    @Schema(description = "Результат валидации", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("result")
    private Result result;

    @Schema(description = "Кастомное сообщение об ошибке", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @SerializedName("errorMessage")
    private final String errorMessage;

    @Schema(description = "Данные резерва в случае успеха", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @SerializedName("extPaymentOperation")
    private ExtPaymentOperationDto extPaymentOperation;

    /**
     * Passes null for both optional fields. With Success, that null operation goes into the
     * Success-only requireNotNullIf check.
     */
    public ExtPaymentReserveResponseDto(Result result) {
        this(result, null, null);
    }

    public ExtPaymentReserveResponseDto(Result result, ExtPaymentOperationDto extPaymentOperation) {
        this(result, null, extPaymentOperation);
    }

    public ExtPaymentReserveResponseDto(Result result, String errorMessage) {
        this(result, errorMessage, null);
    }

    /**
     * Shortcut for the success case: the result is fixed to Success and no error message is set.
     */
    public ExtPaymentReserveResponseDto(ExtPaymentOperationDto extPaymentOperation) {
        this(Result.Success, null, extPaymentOperation);
    }

    /**
     * All checks run before any field is assigned. The Success comparison is the condition for
     * both the errorMessage null rule and the extPaymentOperation not-null rule, so an Error
     * result is not bound by either of them.
     */
    public ExtPaymentReserveResponseDto(Result result, String errorMessage, ExtPaymentOperationDto extPaymentOperation) {
        Preconditions.requireNotNull(result, "result");
        Preconditions.requireNullIf(result == Result.Success, errorMessage, "errorMessage");
        Preconditions.requireNotNullIf(result == Result.Success, extPaymentOperation, "extPaymentOperation");

        this.result = result;
        this.errorMessage = errorMessage;
        this.extPaymentOperation = extPaymentOperation;
    }

    public Result getResult() {
        return this.result;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public ExtPaymentOperationDto getExtPaymentOperation() {
        return this.extPaymentOperation;
    }

    @Override
    public String toString() {
        return "ExtPaymentReserveResponseDto(result=" + this.getResult() + ", errorMessage=" + this.getErrorMessage() + ", extPaymentOperation=" + this.getExtPaymentOperation() + ")";

    }

    @Keep
    public enum Result {
        @SerializedName("Success")
        Success,
        @SerializedName("Error")
        Error
    }

}
