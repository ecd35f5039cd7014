/*
 * Carries an order's identifier and number from an outside system as an immutable value. Gson maps
 * the fields to the JSON keys "id" and "number", and the Bean Validation annotations cap their
 * lengths at 60 and 40 characters.
 */
package pro.obvarel.model2.sale.order;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

import proguard.annotation.Keep;

@Schema(description = "Данные о заказе из внешней системы")
@Keep
public class ExtOrderIdDto {

    @Schema(description = "Идентификатор заказа во внешней системе", example = "d49e75fe-8613-11eb-8dcd-0242ac130003", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotBlank
    @Size(max = 60)
    @SerializedName("id")
    private final String id;

    @Schema(description = "Номер заказа во внешней системе", example = "1122334455", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotBlank
    @Size(max = 40)
    @SerializedName("number")
    private final String number;

    public ExtOrderIdDto(@NotBlank @Size(max = 60) String id, @NotBlank @Size(max = 40) String number) {
        this.id = id;
        this.number = number;
    }

    public String getId() {
        return this.id;
    }

    public String getNumber() {
        return this.number;
    }

    @Override
    public String toString() {
        return "ExtOrderIdDto(id=" + this.getId() + ", number=" + this.getNumber() + ")";
    }

}
