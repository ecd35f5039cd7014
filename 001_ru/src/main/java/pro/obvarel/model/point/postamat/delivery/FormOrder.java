/*
 * Describes an order placed through a form at a parcel locker: the session key, the locker
 * service, the order number, the barcode, an access token, the cell door and an optional client
 * notification. All fields are final and set once by the constructor. The getters expose every
 * field except sessionId, and Gson reads the fields under their serialized names.
 */
package pro.obvarel.model.point.postamat.delivery;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.media.Schema.RequiredMode;

import java.util.UUID;

@Schema(description = "Заказ по форме")
public class FormOrder {

  @Schema(example = "1b07c6f9-a3dd-40b0-90c5-9bf89e34a7e6", description = "Уникальный ключ сессии", requiredMode = RequiredMode.REQUIRED)
  @SerializedName("sessionId")
  private final UUID sessionId;

  @Schema(example = "1", description = "Идентификатор почтоматного сервиса", requiredMode = RequiredMode.REQUIRED)
  @SerializedName("idPostService")
  private final int idPostService;

  @Schema(example = "ORDER-123", description = "Номер заказа")
  @SerializedName("orderNumber")
  private final String orderNumber;

  @Schema(example = "A-43434123", description = "Штрих-код посылки")
  @SerializedName("barcode")
  private final String barcode;

  @Schema(example = "260b02e5-6363-487b-8bad-126826fbca6a", description = "Токен для доступа к операции")
  @SerializedName("accessToken")
  private final String accessToken;

  @Schema(example = "12", description = "Уникальный идентификатор дверки ячейки", requiredMode = RequiredMode.REQUIRED)
  @SerializedName("idCellDoor")
  private final int idCellDoor;

  @Schema(description = "Оповещение клиента")
  @SerializedName("notification")
  private final ClientNotification notification;

  /**
   * The constructor assigns every argument unchanged and checks none of them, so a null sessionId
   * is accepted even though the schema marks it REQUIRED; orderNumber, barcode, accessToken and
   * notification are the fields without REQUIRED mode.
   */
  public FormOrder(
      UUID sessionId,
      int idPostService,
      String orderNumber,
      String barcode,
      String accessToken,
      int idCellDoor,
      ClientNotification notification) {
    this.sessionId = sessionId;
    this.idPostService = idPostService;
    this.orderNumber = orderNumber;
    this.barcode = barcode;
    this.accessToken = accessToken;
    this.idCellDoor = idCellDoor;
    this.notification = notification;
  }

  public int getIdPostService() {
    return idPostService;
  }

  public String getOrderNumber() {
    return orderNumber;
  }

  public String getBarcode() {
    return barcode;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public int getIdCellDoor() {
    return idCellDoor;
  }

  public ClientNotification getNotification() {
    return notification;
  }

  @Override
  public String toString() {
    // The String fields are wrapped in single quotes, so a null orderNumber prints as 'null' and
    // an empty one prints as ''. The nested notification is printed through its own toString,
    // which gives NotificationDto{...}.
    return "FormOrderDto{"
        + "sessionId=" + sessionId
        + ", idPostService=" + idPostService
        + ", orderNumber='" + orderNumber + '\''
        + ", barcode='" + barcode + '\''
        + ", accessToken='" + accessToken + '\''
        + ", idCellDoor=" + idCellDoor
        + ", notification=" + notification
        + '}';
  }
}
