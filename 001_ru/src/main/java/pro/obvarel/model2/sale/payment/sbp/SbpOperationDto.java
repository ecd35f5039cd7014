/*
 * Immutable record of an SBP operation once a QR code exists. It holds the profile and kopeck
 * amount from the init request, an operation id from the payment system, the bank's QR id and the
 * QR payload to display. The same type is returned inside SbpInitResponseDto, carried by
 * SbpStatusRequestDto and nested in SbpPaymentDto. An operation obtained from init can therefore
 * be handed back unchanged when asking for its status.
 */
package pro.obvarel.model2.sale.payment.sbp;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import pro.obvarel.util2.Preconditions;

import proguard.annotation.Keep;

@Schema(description = "Операция СБП")
@Keep
public class SbpOperationDto {

   @Schema(description = "Идентификатор профиля СБП", requiredMode = Schema.RequiredMode.REQUIRED)
   @SerializedName(value = "profileId")
   private final int profileId;

   @Schema(description = "Сумма операции в копейках", requiredMode = Schema.RequiredMode.REQUIRED)
   @SerializedName(value = "sum")
   private final long sum;

   @Schema(description = "Дополнительная строка информации",
           requiredMode = Schema.RequiredMode.REQUIRED)
   @SerializedName(value = "info")
   private final String info;

   @Schema(description = "Идентификатор операции в системе Acmepay",
           requiredMode = Schema.RequiredMode.REQUIRED)
   @SerializedName(value = "txnId")
   private final long txnId;

   @Schema(description = "Идентификатор QR-кода на стороне банка",
           requiredMode = Schema.RequiredMode.REQUIRED)
   @SerializedName(value = "qrId")
   private final String qrId;


   @Schema(description = "Значение QR-Кода, которое требуется отобразить на экране",
           requiredMode = Schema.RequiredMode.REQUIRED)
   @SerializedName(value = "qrValue")
   private final String qrValue;

   /**
    * profileId, sum and txnId go through requirePositive, and qrId and qrValue go through
    * requireNotBlank, all before any field is assigned. Only info is left unchecked and may be
    * null. Unlike SbpInitDto there is no machineTxnId here: txnId is a different identifier, the
    * one in the payment system.
    */
   public SbpOperationDto(int profileId, long sum, String info, long txnId,
                          String qrId, String qrValue) {
      Preconditions.requirePositive(profileId, "profileId");
      Preconditions.requirePositive(sum, "sum");
      Preconditions.requirePositive(txnId, "txnId");
      Preconditions.requireNotBlank(qrId, "qrId");
      Preconditions.requireNotBlank(qrValue, "qrValue");

      this.profileId = profileId;
      this.sum = sum;
      this.info = info;
      this.txnId = txnId;
      this.qrId = qrId;
      this.qrValue = qrValue;
   }

   public int getProfileId() {
      return profileId;
   }

   public long getSum() {
      return sum;
   }

   public String getInfo() {
      return info;
   }

   public long getTxnId() {
      return txnId;
   }

   public String getQrId() {
      return qrId;
   }

   public String getQrValue() {
      return qrValue;
   }

   @Override
   public String toString() {
      // The whole qrValue is included, so the length of this string grows with the QR payload.
      return "SbpOperationDto(profileId=" + this.getProfileId()
              + ", sum=" + this.getSum()
              + ", info=" + this.getInfo()
              + ", txnId=" + this.getTxnId()
              + ", qrId=" + this.getQrId()
              + ", qrValue=" + this.getQrValue() + ")";
   }
}
