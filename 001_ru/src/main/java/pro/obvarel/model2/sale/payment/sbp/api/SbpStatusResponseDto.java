/*
 * Status reply for an SBP operation: a Status value and, for a successful payment, the resulting
 * SbpPaymentDto. The constructor links the two values. The nested Status enum tells callers
 * whether the state is final, so polling can stop, and which integer represents the state in
 * storage.
 */
package pro.obvarel.model2.sale.payment.sbp.api;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import pro.obvarel.util2.Preconditions;
import pro.obvarel.model2.sale.payment.sbp.SbpPaymentDto;

import proguard.annotation.Keep;

@Schema(description = "Статус операции, api-holder")
@Keep
public class SbpStatusResponseDto {

  @Schema(description = "Статус операции СБП", requiredMode = Schema.RequiredMode.REQUIRED)
  @SerializedName(value = "status")
  private final Status status;

  @Schema(description = "Объект платежа СБП", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @SerializedName(value = "sbpPayment")
  private final SbpPaymentDto sbpPayment;

  public SbpStatusResponseDto(Status status, SbpPaymentDto sbpPayment) {
    super();
    Preconditions.requireNotNull(status, "status");
    // The null check on sbpPayment depends on status == Success. For InProcess or Canceled a null
    // payment may be stored, so getSbpPayment can return null.
    Preconditions.requireNotNullIf(status == Status.Success, sbpPayment, "sbpPayment");
    this.status = status;
    this.sbpPayment = sbpPayment;
  }

  public Status getStatus() {
    return status;
  }

  public SbpPaymentDto getSbpPayment() {
    return sbpPayment;
  }

  @Keep
  public enum Status {
    /**
     * finalStatus is true for Success and Canceled and false only for InProcess. databaseStatus
     * maps InProcess to 0, Success to 1 and Canceled to 2, which does not follow ordinal order:
     * Success has ordinal 0 but code 1. Persist getDatabaseStatus rather than the ordinal.
     */
    @SerializedName(value = "Success")
    Success(true, 1), @SerializedName(value = "InProcess")
    InProcess(false, 0), @SerializedName(value = "Canceled")
    Canceled(true, 2);

    private final boolean finalStatus;
    private final int databaseStatus;

    Status(boolean finalStatus, int databaseStatus) {
      this.finalStatus = finalStatus;
      this.databaseStatus = databaseStatus;
    }

    public boolean isFinalStatus() {
      return finalStatus;
    }

    public int getDatabaseStatus() {
      return databaseStatus;
    }
  }

  @Override
  public String toString() {
    return "SbpStatusResponseDto(status=" + this.getStatus() + ", sbpPayment="
        + this.getSbpPayment() + ")";
  }
}
