/*
 * Holds the non-empty list of cart lines and builds cart-wide totals by summing each line's own
 * amounts. The per-line rules in CartItemDto (quantity in thousandths, a totalSum that overrides
 * the computed sum, discount subtraction) therefore decide every total here.
 */
package pro.obvarel.model2.sale.cart;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.LinkedList;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;

import proguard.annotation.Keep;

/**
 * Моделька корзины
 */
@Schema(description = "Корзина товаров. Нужна, чтобы записать доставку, предоплаты, бонусы, тип системы налогообложения и т д")
@Keep
public class CartDto {

    @Schema(description = "Товар внутри корзины", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("items")
    @NotEmpty
    private final List<@Valid CartItemDto> items;

    /**
     * The caller's list is stored as is. A null or empty list is rejected here with
     * IllegalArgumentException.
     */
    public CartDto(@NotEmpty List<@Valid CartItemDto> items) {
        if (items == null || items.isEmpty()) {
            throw new IllegalArgumentException("Items is null or empty");
        }

        this.items = items;
    }

    @Schema(hidden = true)
    public List<CartItemDto> getItemsByTree() {
        // Flattens only one level: each top line is followed by its direct nested lines, and
        // deeper lines are left out. For A(nested B(nested C)) the result is [A, B].
        List<CartItemDto> listNestedItems = new LinkedList<>();
        for (var item : items) {
            listNestedItems.add(item);
            if (item.getNestedItems() != null) {
                listNestedItems.addAll(item.getNestedItems());
            }
        }
        return listNestedItems;
    }

    public long calcItemsSum() {
        long sum = 0;
        if (items != null) {
            for (var item : items) {
                sum += item.getSum();
            }
        }
        return sum;
    }

    public long calcItemsDiscountSum() {
        long sum = 0;
        if (items != null) {
            for (var item : items) {
                sum += item.getDiscountSum();
            }
        }
        return sum;
    }

    /**
     * Equals calcItemsSum minus calcItemsDiscountSum, because each line's amount is its sum less
     * its discount.
     */
    public long calcItemsAmountSum() {
        long sum = 0;
        if (items != null) {
            for (var item : items) {
                sum += item.getAmountSum();
            }
        }
        return sum;
    }

    public List<@Valid CartItemDto> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return "CartDto(items=" + this.getItems() + ")";
    }
}
