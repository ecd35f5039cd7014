/*
 * Wraps the list of PIN codes for terminal cells that arrives under the JSON key "pinCodes",
 * tagged for the "postamatCellPincodes" operation.
 */
package pro.obvarel.model.point.postamat.pincode;

import java.util.List;

/**
 * Пин-коды для ячеек почтомата
 */
@io.swagger.v3.oas.annotations.media.Schema(description = "Список пин-кодов для доступа к ячейкам почтомата")
@pro.obvarel.annotation.Operation(name = "postamatCellPincodes")
public class CellPinCodes {

    @com.google.gson.annotations.SerializedName("pinCodes")
    @io.swagger.v3.oas.annotations.media.Schema(description = "Список пин-кодов для доступа к ячейкам почтомата", requiredMode = io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED)
    private List<Object> pinCodes;

    public CellPinCodes() {
    }

    @Override
    public String toString() {
        return "CellPinCodesDto{" +
                "pinCodes=" + pinCodes +
                '}';
    }
}
