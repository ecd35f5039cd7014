/*
 * Holds the courier PIN codes that open a parcel locker, read and written by Gson under the key
 * courierPinCodes.
 */
package pro.obvarel.model.point.postamat.access;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.media.Schema.RequiredMode;

import java.util.List;

import pro.obvarel.annotation.Operation;

@Schema(description = "Информация о доступе курьера к почтомату")
@Operation(name = "courierPinCodes")
public class PostamatAccessCourier {

  @Schema(description = "Пин-коды курьеров для доступа к почтомату", requiredMode = RequiredMode.REQUIRED)
  @SerializedName("courierPinCodes")
  private List<Object> courierPinCodes;

  @Override
  public String toString() {
    return "PostamatAccessCourierDto{"
        + "courierPinCodes=" + courierPinCodes + '}';
  }
}
