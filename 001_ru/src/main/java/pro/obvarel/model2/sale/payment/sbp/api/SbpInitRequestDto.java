/*
 * Request wrapper that places an SbpInitDto under the JSON key sbpInit, so the init call has one
 * named field. The checks on profileId, sum and machineTxnId live in SbpInitDto itself. This
 * wrapper adds only the null check on the payload and is immutable afterwards.
 */
package pro.obvarel.model2.sale.payment.sbp.api;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import pro.obvarel.util2.Preconditions;
import pro.obvarel.model2.sale.payment.sbp.SbpInitDto;

import proguard.annotation.Keep;

@Schema(description = "Запрос на инициализацию платежа СБП(получение QR-кода), api-holder")
@Keep
public class SbpInitRequestDto {
  @Schema(description = "Данные запроса", requiredMode = Schema.RequiredMode.REQUIRED)
  @SerializedName(value = "sbpInit")
  private final SbpInitDto sbpInit;

  public SbpInitRequestDto(SbpInitDto sbpInit) {
    super();
    Preconditions.requireNotNull(sbpInit, "sbpInit");
    this.sbpInit = sbpInit;
  }

  public SbpInitDto getSbpInit() {
    return sbpInit;
  }

  @Override
  public String toString() {
    return "SbpInitRequestDto(sbpInit=" + this.getSbpInit() + ")";
  }
}
