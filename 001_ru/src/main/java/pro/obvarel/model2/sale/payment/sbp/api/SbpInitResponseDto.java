/*
 * Response wrapper for the init call that places the created SbpOperationDto under the JSON key
 * sbpOperation. Only a null check happens here. The positive ids and the non-blank QR fields are
 * checked when the SbpOperationDto itself is built.
 */
package pro.obvarel.model2.sale.payment.sbp.api;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import pro.obvarel.util2.Preconditions;
import pro.obvarel.model2.sale.payment.sbp.SbpOperationDto;

import proguard.annotation.Keep;

@Schema(description = "Ответ на инициализацию платежа СБП(получение QR-кода), api-holder")
@Keep
public class SbpInitResponseDto {

  @Schema(description = "Операция СБП", requiredMode = Schema.RequiredMode.REQUIRED)
  @SerializedName(value = "sbpOperation")
  private final SbpOperationDto sbpOperation;

  public SbpInitResponseDto(SbpOperationDto sbpOperation) {
    super();
    Preconditions.requireNotNull(sbpOperation, "sbpOperation");
    this.sbpOperation = sbpOperation;
  }

  public SbpOperationDto getSbpOperation() {
    return sbpOperation;
  }

  @Override
  public String toString() {
    return "SbpInitResponseDto(sbpOperation=" + this.getSbpOperation() + ")";
  }
}
