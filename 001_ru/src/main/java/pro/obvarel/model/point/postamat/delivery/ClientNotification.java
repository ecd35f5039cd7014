/*
 * Carries extra support phones, support emails and CRM identifiers for a client notification; Gson
 * maps each list to the JSON key of the same name, and the Schema annotations document them for
 * OpenAPI.
 */
package pro.obvarel.model.point.postamat.delivery;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

@Schema(description = "Оповещение клиента")
public class ClientNotification {

  @Schema(description = "Дополнительные номера телефонов в случае обращения клиента в тех. поддержку",
      example = "[\"+79012345678\", \"+79012345679\", \"+79012345670\"]")
  @SerializedName("phones")
  private List<String> phones;

  @Schema(description = "Дополнительные адреса электронной почты в случае обращения клиента в тех. поддержку",
      example = "[\"support1@vendor.example\", \"support2@vendor.example\", \"support2@vendor.example\"]")
  @SerializedName("emails")
  private List<String> emails;

  @Schema(description = "Набор идентификаторов для отправки в CRM систему",
      example = "[\"1\", \"2\", \"3\"]")
  @SerializedName("identifiers")
  private List<String> identifiers;

  @Override
  public String toString() {
    // The log label is NotificationDto, and the identifiers list prints under ids rather than its
    // JSON key; a null list prints as null.
    return "NotificationDto{"
        + "phones=" + phones
        + ", emails=" + emails
        + ", ids=" + identifiers
        + '}';
  }
}
