/*
 * Holds a point's payment instruments as a raw list under the JSON key items. With no getter, the
 * list is read back only through toString.
 */
package pro.obvarel.model.payment;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import pro.obvarel.annotation.Operation;

/**
 * Доступные платёжные инструменты
 */
@Operation(name = "paymentInstruments")
@Schema(description = "Доступные платёжные инструменты")
public class PaymentInstrumentsDto {

    /**
     * Elements are typed as Object, so each keeps whatever form Gson gives untyped JSON, such as
     * maps for objects and doubles for numbers.
     */
    @SerializedName("items")
    @Schema(description = "Доступные платёжные инструменты", requiredMode = Schema.RequiredMode.REQUIRED)
    private List<Object> items;

    @Override
    public String toString() {
        return "PaymentInstrumentsDto{" +
                "items=" + items +
                '}';
    }
}
