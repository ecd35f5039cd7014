/*
 * Reports that a locker cell was opened by PIN code, tying together the session key, the PIN code
 * identifier and the door identifier. Every value is fixed once in the constructor, and Gson reads
 * the final fields directly under their serialized names.
 */
package pro.obvarel.model.point.postamat.delivery;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.media.Schema.RequiredMode;

import java.util.UUID;

@Schema(description = "Оповещение о получении доступа к ячейки по пин коду")
public class DeliveryCellExtraction {

  @Schema(example = "1b07c6f9-a3dd-40b0-90c5-9bf89e34a7e6", description = "Уникальный ключ сессии", requiredMode = RequiredMode.REQUIRED)
  @SerializedName("sessionId")
  private final UUID sessionId;

  @Schema(example = "654", description = "Уникальный идентификатор пин-кода доступа к ячейке", requiredMode = RequiredMode.REQUIRED)
  @SerializedName("pinCodeId")
  private final long pinCodeId;

  @Schema(example = "12", description = "Уникальный идентификатор дверки", requiredMode = RequiredMode.REQUIRED)
  @SerializedName("cellId")
  private final int cellId;

  /**
   * No argument is checked, so a null sessionId is stored and toString prints it as null, although
   * the schema marks the field REQUIRED.
   */
  public DeliveryCellExtraction(UUID sessionId, long pinCodeId,
      int cellId) {
    this.sessionId = sessionId;
    this.pinCodeId = pinCodeId;
    this.cellId = cellId;
  }

  @Override
  public String toString() {
    return "DeliveryCellExtractionDto{"
        + "sessionId=" + sessionId
        + ", pinCodeId=" + pinCodeId
        + ", cellId=" + cellId
        + '}';
  }
}
