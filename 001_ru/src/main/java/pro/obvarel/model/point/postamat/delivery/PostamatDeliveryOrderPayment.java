/*
 * Carries the payment for a client's parcel-pickup operation: the session key, the operation
 * identifier and the sale. The constructor passes each argument through a Preconditions check
 * before it assigns anything, and Gson serializes the three final fields.
 */
package pro.obvarel.model.point.postamat.delivery;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.media.Schema.RequiredMode;

import java.util.UUID;

import pro.obvarel.util2.Preconditions;
import pro.obvarel.model2.sale.SaleDto;

@Schema(description = "Оплата заказа")
public class PostamatDeliveryOrderPayment {

  @Schema(example = "1b07c6f9-a3dd-40b0-90c5-9bf89e34a7e6", description = "Уникальный ключ сессии", requiredMode = RequiredMode.REQUIRED)
  @SerializedName("sessionId")
  private final UUID sessionId;

  @Schema(example = "1", description = "Уникальный идентификатор операция получения посылки "
      + "клиентом", requiredMode = RequiredMode.REQUIRED)
  @SerializedName("operationId")
  private final long operationId;

  @SerializedName("sale")
  @Schema(requiredMode = RequiredMode.REQUIRED)
  private final SaleDto sale;

  public PostamatDeliveryOrderPayment(UUID sessionId,
      long operationId,
      SaleDto sale) {
    // All three checks run before the first assignment, so if any check throws, construction stops
    // before a field is stored.
    Preconditions.requireNotNull(sessionId, "sessionId");
    // operationId is a primitive long that can never be null, so its value goes through
    // requirePositive, while sessionId and sale go through null checks.
    Preconditions.requirePositive(operationId, "operationId");
    Preconditions.requireNotNull(sale, "sale");
    this.sessionId = sessionId;
    this.operationId = operationId;
    this.sale = sale;
  }

  @Override
  public String toString() {
    return "PostamatDeliveryOrderPaymentDto{"
        + "sessionId=" + sessionId
        + ", operationId=" + operationId
        + ", sale=" + sale
        + '}';
  }
}
