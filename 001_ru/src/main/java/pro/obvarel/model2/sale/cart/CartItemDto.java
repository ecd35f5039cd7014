/*
 * Describes one cart line (product, optional variation, price, quantity, payment method, optional
 * precomputed totals, discount, attributes, agent and nested lines) and computes its money
 * amounts. The main constructor, which the other two delegate to, rejects a null product, a
 * negative price or discount, a non-positive count, and an "егаис" line whose count is not 1000.
 * validate() repeats these checks, adds the total and marking rules, and recurses into nested
 * lines. getSum and getAmountSum feed CartDto's cart totals.
 */
package pro.obvarel.model2.sale.cart;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.PositiveOrZero;

import pro.obvarel.util2.Preconditions;
import pro.obvarel.model2.data.DataMoleculeDto;
import pro.obvarel.model2.sale.AgentDto;
import pro.obvarel.model2.sale.product.ProductDto;
import pro.obvarel.model2.sale.product.ProductVariationDto;
import pro.obvarel.validation.json.ObjectNotValidException;
import pro.obvarel.validation.json.Validatable;

import proguard.annotation.Keep;

@Schema(description = "Товар внутри корзины")
@Keep
public class CartItemDto implements Validatable {

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("product")
    @NotNull
    private final ProductDto product;

    @Schema(description = "Вариация товара", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
    @SerializedName("variation")
    private final ProductVariationDto variation;

    /**
     * Price in hundredths, as getPriceAsDouble shifts it two decimal places: 5000 gives 50.0.
     */
    @Schema(description = "Цена продажи товара",
            requiredMode = Schema.RequiredMode.REQUIRED,
            example = "5000")
    @SerializedName("price")
    @PositiveOrZero
    private long price = -1;

    /**
     * Quantity in thousandths of a unit (grams per the schema), so 1000 is one piece and 1500 is
     * 1.5. getSum and getCountAsDouble divide it by 1000.
     */
    @Schema(description = "Количество в граммах",
            requiredMode = Schema.RequiredMode.REQUIRED,
            example = "5000")
    @SerializedName("count")
    @Min(0)
    private final int count;

    /**
     * Allowed range is 1 to 7. The three-argument constructor passes 4.
     */
    @Schema(description = "Идентификатор типа оплаты, если не передан, то считается как полная предоплата (100%) \n[документ] (http://www.consultant.ru/document/cons_doc_LAW_214339/731d2f8d127e3614422af34b4ac197612bd2f64d/)",
            requiredMode = Schema.RequiredMode.REQUIRED,
            example = "4",
            allowableValues = "1,2,3,4,5,6,7")
    @SerializedName("paymentMethod")
    @Min(1)
    @Max(7)
    private final int paymentMethod;

    /**
     * When set, getSum returns this value instead of computing price times count. validate
     * requires it to lie within 1 of that computed value.
     */
    @Schema(description = "Итоговая сумма по строке",
            example = "25000")
    @SerializedName("totalSum")
    @Min(0)
    private final Long totalSum;

    @Schema(description = "Итого сумма налога (НДС) по строке",
            example = "25000")
    @SerializedName("totalTaxSum")
    @Min(0)
    private final Long totalTaxSum;

    @Schema(description = "Итоговая сумма дисконта",
            example = "500")
    @SerializedName("discountSum")
    @Min(0)
    private final long discountSum;

    @Schema(description = "Произвольные атрибуты")
    @SerializedName("attributes")
    @Valid
    private final DataMoleculeDto attributes;

    @Schema(description = "Агентские данные")
    @SerializedName("agent")
    @Valid
    private final AgentDto agent;

    /**
     * May be null. validate checks nested lines to any depth, while CartDto.getItemsByTree lists
     * only this first level of them.
     */
    @Schema(description = "Вложенные элементы")
    @SerializedName("nestedItems")
    private final List<@Valid CartItemDto> nestedItems;

    public CartItemDto(ProductDto product,
                       ProductVariationDto variation,
                       long price,
                       int count,
                       int paymentMethod,
                       Long totalSum,
                       Long totalTaxSum,
                       long discountSum,
                       DataMoleculeDto attributes,
                       AgentDto agent,
                       List<@Valid CartItemDto> nestedItems) {
        Preconditions.requireNotNull(product, "product");
        Preconditions.requireNonNegative(price, "price");
        Preconditions.requirePositive(count, "count");
        Preconditions.requireNonNegative(discountSum, "discountSum");

        // Same "егаис" rule that validate applies, but raised as IllegalArgumentException, so such
        // a line cannot be built with a count other than 1000.
        if (attributes != null && attributes.hasNonBlankAtom("егаис")) {
            if (count != 1000) {
                throw new IllegalArgumentException("Egais present, count must be equals 1000");
            }
        }
        this.product = product;
        this.variation = variation;
        this.price = price;
        this.count = count;
        this.paymentMethod = paymentMethod;
        this.totalSum = totalSum;
        this.totalTaxSum = totalTaxSum;
        this.discountSum = discountSum;
        this.agent = agent;
        this.attributes = attributes;
        this.nestedItems = nestedItems;
    }

    public CartItemDto(ProductDto product,
                       long price,
                       int count,
                       int paymentMethod,
                       Long totalSum,
                       Long totalTaxSum,
                       long discountSum,
                       DataMoleculeDto attributes,
                       AgentDto agent) {
        this(product, null, price, count, paymentMethod, totalSum, totalTaxSum, discountSum, attributes, agent, null);
    }

    public CartItemDto(@NotNull ProductDto product, @PositiveOrZero long price, @Min(0) int count) {
        // Defaults are payment method 4, no totals, zero discount, and no variation, attributes,
        // agent or nested lines.
        this(product, null, price, count, 4, null, null, 0, null, null, null);
    }

    @Schema(hidden = true)
    public long getSum() {
        if (totalSum != null) {
            return totalSum;
        }
        // Computed in double and rounded half up. Price 5000 with count 1500 gives 7500; price 333
        // with count 1500 gives 499.5, which rounds to 500.
        return Math.round(count * price * 1.0 / 1000.0);
    }

    @Schema(hidden = true)
    public long getAmountSum() {
        // Line amount after discount: a totalSum of 25000 with a discount of 500 gives 24500.
        return getSum() - discountSum;
    }

    @Override
    public void validate() throws ObjectNotValidException {
        if (product == null) {
            throw new ObjectNotValidException("Product is null");
        }

        if (price < 0) {
            throw new ObjectNotValidException("Wrong price: " + price);
        }

        if (count <= 0) {
            throw new ObjectNotValidException("Wrong count: " + count);
        }

        if (discountSum < 0) {
            throw new ObjectNotValidException("Wrong discount sum: " + discountSum);
        }

        if (totalSum != null) {
            if (totalSum < 0) {
                throw new ObjectNotValidException("Wrong totalSum: " + totalSum);
            }
            // Same amount getSum computes, with the division done before the multiplication. A
            // totalSum off by at most 1 passes: price 100 with count 333 gives 33, so a totalSum
            // of 32 to 34 is accepted and 35 is not.
            long calculateSum = (Math.round(count * 1.0 / 1000.0 * price));
            if (Math.abs(calculateSum - totalSum) > 1) {
                throw new ObjectNotValidException("Wrong total sum=" + totalSum + ", price*count=" + calculateSum);
            }
            // The discount may exceed neither the computed amount nor the given totalSum, which
            // keeps getAmountSum non-negative whenever totalSum is set.
            if ((calculateSum < discountSum) || (totalSum < discountSum)) {
                throw new ObjectNotValidException("Wrong discount=" + discountSum + ", price*count=" + calculateSum);
            }
        }

        if (totalTaxSum != null && totalTaxSum < 0) {
            throw new ObjectNotValidException("Wrong totalTaxSum: " + totalTaxSum);
        }

        // Lines with an "егаис" or "честныйзнак" attribute must have a count of exactly 1000,
        // meaning one whole piece.
        if (attributes != null && attributes.hasNonBlankAtom("егаис")) {
            if (count != 1000) {
                throw new ObjectNotValidException("Egais present, count must be equals 1000");
            }
        }

        if (attributes != null && attributes.hasNonBlankAtom("честныйзнак")) {
            if (count != 1000) {
                throw new ObjectNotValidException("Mark code present, count must be equals 1000");
            }
        }

        // Each nested line goes through the same checks, including its own nested lines.
        if (nestedItems != null) {
            for (CartItemDto itemDto : nestedItems) {
                itemDto.validate();
            }
        }
    }

    @Schema(hidden = true)
    public String getMarkCode() {
        // Returns the "честныйзнак" attribute value. Returns null when attributes is null or
        // hasNonBlankAtom reports no such atom.
        if (attributes != null && attributes.hasNonBlankAtom("честныйзнак")) {
            return attributes.getAtom("честныйзнак").getValue();
        }
        return null;
    }

    @Schema(hidden = true)
    public String getName() {
        // Product name, followed by a comma, a space and the variation name when a variation is
        // set.
        return product.getName() + (variation != null ? ", " + variation.getName() : "");
    }

    @Schema(hidden = true)
    public Double getPriceAsDouble() {
        // Converts the price in hundredths to whole units: 12345 gives 123.45.
        return new BigDecimal(price).movePointLeft(2).doubleValue();
    }

    @Schema(hidden = true)
    public Double getCountAsDouble() {
        // Converts the count in thousandths to units: 1500 gives 1.5.
        return new BigDecimal(count).movePointLeft(3).doubleValue();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CartItemDto itemDto = (CartItemDto) o;
        // Equality uses only product, price and count, so lines that differ only in variation,
        // discount or attributes are equal. hashCode hashes the same three fields to stay
        // consistent with this.
        return price == itemDto.price &&
                count == itemDto.count &&
                product.equals(itemDto.product);
    }

    @Override
    public int hashCode() {
        return Objects.hash(product, price, count);
    }

    public ProductDto getProduct() {
        return this.product;
    }

    public ProductVariationDto getVariation() {
        return this.variation;
    }

    public long getPrice() {
        return this.price;
    }

    public int getCount() {
        return this.count;
    }

    public int getPaymentMethod() {
        return this.paymentMethod;
    }

    public Long getTotalSum() {
        return this.totalSum;
    }

    public Long getTotalTaxSum() {
        return this.totalTaxSum;
    }

    public long getDiscountSum() {
        return this.discountSum;
    }

    public DataMoleculeDto getAttributes() {
        return this.attributes;
    }

    public AgentDto getAgent() {
        return this.agent;
    }

    public List<@Valid CartItemDto> getNestedItems() {
        return this.nestedItems;
    }

    @Override
    public String toString() {
        return "CartItemDto(product=" + this.getProduct() + ", variation=" + this.getVariation() + ", price=" + this.getPrice() + ", count=" + this.getCount() + ", paymentMethod=" + this.getPaymentMethod() + ", totalSum=" + this.getTotalSum() + ", totalTaxSum=" + this.getTotalTaxSum() + ", discountSum=" + this.getDiscountSum() + ", attributes=" + this.getAttributes() + ", agent=" + this.getAgent() + ", nestedItems=" + this.getNestedItems() + ")";
    }
}
