/*
 * Wraps a list of orders under the JSON key "orders", so a batch can be sent or validated as one
 * object.
 */
package pro.obvarel.model2.sale.order;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import proguard.annotation.Keep;

@Schema(description = "Список заказов")
@Keep
public class OrdersDto {

    @NotNull
    @Schema(description = "Список заказов")
    @SerializedName("orders")
    private final List<@Valid OrderDto> orders;

    public OrdersDto(@NotNull List<@Valid OrderDto> orders) {
        this.orders = orders;
    }

    public List<@Valid OrderDto> getOrders() {
        return this.orders;
    }

    @Override
    public String toString() {
        return "OrdersDto(orders=" + this.getOrders() + ")";
    }

}
