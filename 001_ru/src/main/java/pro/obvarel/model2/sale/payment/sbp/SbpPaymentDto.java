/*
 * Result of a paid SBP operation: the SbpOperationDto paired with the transaction id that an
 * external system assigned. SbpStatusResponseDto carries it, and must have it when the status is
 * Success. The constructor checks both values, and neither field changes afterwards.
 */
package pro.obvarel.model2.sale.payment.sbp;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import pro.obvarel.util2.Preconditions;

import proguard.annotation.Keep;

@Schema(description = "Платеж СБП")
@Keep
public class SbpPaymentDto {

  @Schema(description = "Операция СБП", requiredMode = Schema.RequiredMode.REQUIRED)
  @SerializedName(value = "sbpOperation")
  private final SbpOperationDto sbpOperation;

  @Schema(description = "Идентификатор операции во внешней системе",
      requiredMode = Schema.RequiredMode.REQUIRED)
  @SerializedName(value = "extTxnId")
  private final String extTxnId;

  public SbpPaymentDto(SbpOperationDto sbpOperation, String extTxnId) {
    super();
    Preconditions.requireNotNull(sbpOperation, "sbpOperation");
    Preconditions.requireNotBlank(extTxnId, "extTxnId");
    this.sbpOperation = sbpOperation;
    this.extTxnId = extTxnId;
  }

  public SbpOperationDto getSbpOperation() {
    return sbpOperation;
  }

  public String getExtTxnId() {
    return extTxnId;
  }

  @Override
  public String toString() {
    // The nested part comes from SbpOperationDto.toString, so the output embeds all of that
    // object's fields, including the QR payload.
    return "SbpPaymentDto(sbpOperation=" + this.getSbpOperation() + ", extTxnId="
        + this.getExtTxnId() + ")";
  }
}
