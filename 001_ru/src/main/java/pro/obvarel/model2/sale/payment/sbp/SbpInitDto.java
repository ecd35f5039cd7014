/*
 * Immutable request that asks for an SBP QR code. It carries a profile id, an amount in kopecks,
 * the self-service device's transaction id and a free-text info line. The constructor checks the
 * three numeric values through Preconditions before it assigns any field. After that, the getters
 * and toString only read the stored values.
 */
package pro.obvarel.model2.sale.payment.sbp;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import pro.obvarel.util2.Preconditions;

import proguard.annotation.Keep;

@Schema(description = "Запрос на инициализацию платежа СБП(получение QR-кода)")
@Keep
public class SbpInitDto {

  @Schema(description = "Идентификатор профиля СБП", requiredMode = Schema.RequiredMode.REQUIRED)
  @SerializedName(value = "profileId")
  private final int profileId;

  @Schema(description = "Сумма операции в копейках", requiredMode = Schema.RequiredMode.REQUIRED)
  @SerializedName(value = "sum")
  private final long sum;

  @Schema(
      description = "Идентификатор транзакции на устройстве самообслуживания",
      requiredMode = Schema.RequiredMode.REQUIRED)
  @SerializedName(value = "machineTxnId")
  private final long machineTxnId;

  @Schema(description = "Дополнительная строка информации",
          requiredMode = Schema.RequiredMode.REQUIRED)
  @SerializedName(value = "info")
  private final String info;

  /**
   * Every check runs before any assignment. The info argument gets no check and may be null, and
   * string concatenation in toString then prints it as "null". Gson fills the fields reflectively
   * and does not call this constructor, so these checks cover only objects built in code.
   */
  public SbpInitDto(int profileId, long sum, long machineTxnId, String info) {
    super();
    Preconditions.requirePositive(profileId, "profileId");
    // The sum is in kopecks, so an amount of 150.50 roubles is passed as 15050.
    Preconditions.requirePositive(sum, "sum");
    Preconditions.requirePositive(machineTxnId, "machineTxnId");
    this.profileId = profileId;
    this.sum = sum;
    this.machineTxnId = machineTxnId;
    this.info = info;
  }

  public int getProfileId() {
    return profileId;
  }

  public long getSum() {
    return sum;
  }

  public long getMachineTxnId() {
    return machineTxnId;
  }

  public String getInfo() {
    return info;
  }

  @Override
  public String toString() {
    return "SbpInitDto(profileId=" + this.getProfileId()
            + ", sum=" + this.getSum()
            + ", machineTxnId=" + this.getMachineTxnId()
            + ", info=" + this.getInfo() + ")";
  }
}
