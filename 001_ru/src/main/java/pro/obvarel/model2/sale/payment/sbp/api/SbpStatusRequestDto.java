/*
 * Request wrapper for a status query that places an SbpOperationDto under the key sbpOperation. It
 * has exactly the shape of SbpInitResponseDto, so the operation returned by init can be passed
 * straight back to poll for its status. The constructor only checks the operation for null.
 */
package pro.obvarel.model2.sale.payment.sbp.api;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import pro.obvarel.util2.Preconditions;
import pro.obvarel.model2.sale.payment.sbp.SbpOperationDto;

import proguard.annotation.Keep;

@Schema(description = "Запрос статуса операции, api-holder")
@Keep
public class SbpStatusRequestDto {
  @Schema(description = "Операция СБП", requiredMode = Schema.RequiredMode.REQUIRED)
  @SerializedName(value = "sbpOperation")
  private final SbpOperationDto sbpOperation;

  public SbpStatusRequestDto(SbpOperationDto sbpOperation) {
    super();
    Preconditions.requireNotNull(sbpOperation, "sbpOperation");
    this.sbpOperation = sbpOperation;
  }

  public SbpOperationDto getSbpOperation() {
    return sbpOperation;
  }

  @Override
  public String toString() {
    return "SbpStatusRequestDto(sbpOperation=" + this.getSbpOperation() + ")";
  }
}
