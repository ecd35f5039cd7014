/*
 * Groups one order's parts into an immutable object that Gson serialises under the keys in
 * @SerializedName: the outside-system id, a loyalty operation, a cart and free-form attributes.
 * Validation cascades into loyalty and cart through @Valid. The constructor only assigns the four
 * references, and any of them may be null.
 */
package pro.obvarel.model2.sale.order;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.Valid;

import pro.obvarel.model2.data.DataMoleculeDto;
import pro.obvarel.model2.sale.cart.CartDto;
import pro.obvarel.model2.sale.loyalty.LoyaltyOperationDto;

import proguard.annotation.Keep;

@Schema(description = "Заказ")
@Keep
public class OrderDto {

    @Schema(description = "Идентификатор операции во внешней системе")
    @SerializedName("externalId")
    private final ExtOrderIdDto externalId;

    @Schema(description = "Система лояльности")
    @SerializedName("loyalty")
    @Valid
    private final LoyaltyOperationDto loyalty;

    @Schema
    @SerializedName("cart")
    @Valid
    private final CartDto cart;

    @Schema
    @SerializedName("attributes")
    private final DataMoleculeDto attributes;


    public OrderDto(ExtOrderIdDto externalId, @Valid LoyaltyOperationDto loyalty, @Valid CartDto cart, DataMoleculeDto attributes) {
        this.externalId = externalId;
        this.loyalty = loyalty;
        this.cart = cart;
        this.attributes = attributes;
    }

    public ExtOrderIdDto getExternalId() {
        return this.externalId;
    }

    public LoyaltyOperationDto getLoyalty() {
        return this.loyalty;
    }

    public CartDto getCart() {
        return this.cart;
    }

    public DataMoleculeDto getAttributes() {
        return this.attributes;
    }

    @Override
    public String toString() {
        // Each nested part is rendered by its own toString, and a null part appears as "null".
        return "OrderDto(externalId=" + this.getExternalId() + ", loyalty=" + this.getLoyalty() + ", cart=" + this.getCart() + ", attributes=" + this.getAttributes() + ")";
    }

}
