/*
 * An order read through Gson field names: cart items plus the sums already covered by prepayment,
 * postpayment and netting. The amount left to pay is the item total minus those three sums.
 * validate enforces that the sums are non-negative, that items exist and are each valid, and that
 * the amount left is not negative.
 */
package pro.obvarel.daemon.module.payment;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

import pro.obvarel.model2.sale.cart.CartItemDto;
import pro.obvarel.validation.json.ObjectNotValidException;
import pro.obvarel.validation.json.Validatable;

import proguard.annotation.Keep;

@Keep
public class Order implements Validatable {
    @SerializedName("items")
    private final List<CartItemDto> items;
    @SerializedName("prePaymentSum")
    private final long prePaymentSum;
    @SerializedName("postPaymentSum")
    private final long postPaymentSum;
    @SerializedName("nettingSum")
    private final long nettingSum;

    public Order(List<CartItemDto> items, long prePaymentSum, long postPaymentSum, long nettingSum) {
        this.items = items;
        this.prePaymentSum = prePaymentSum;
        this.postPaymentSum = postPaymentSum;
        this.nettingSum = nettingSum;
    }

    public List<CartItemDto> getItems() {
        return items;
    }

    /**
     * Flattens one level: each top-level item is followed by its direct nested items, and deeper
     * nesting is not added. items must be non-null, which validate checks.
     */
    public List<CartItemDto> getItemsByTree() {
        List<CartItemDto> result = new LinkedList<>();
        for (CartItemDto item : items) {
            result.add(item);
            if (item.getNestedItems() != null) {
                result.addAll(item.getNestedItems());
            }
        }
        return result;
    }

    /**
     * Sums amountSum over the flattened list, so nested items count alongside their parent.
     */
    public long getItemsSum() {
        long sum = 0;
        for (CartItemDto item : getItemsByTree()) {
            sum += item.getAmountSum();
        }
        return sum;
    }

    /**
     * For example, items totalling 1500 with a prepayment of 300, a postpayment of 200 and netting
     * of 0 leave 1000. The result can be negative, which validate rejects.
     */
    public long getPaymentSum() {
        return getItemsSum() - prePaymentSum - postPaymentSum - nettingSum;
    }

    public long getPrePaymentSum() {
        return prePaymentSum;
    }

    public long getPostPaymentSum() {
        return postPaymentSum;
    }

    public long getNettingSum() {
        return nettingSum;
    }

    @Override
    public void validate() throws ObjectNotValidException {
        if (prePaymentSum < 0) {
            throw new ObjectNotValidException("PrePaymentSum is wrong " + prePaymentSum);
        }
        if (postPaymentSum < 0) {
            throw new ObjectNotValidException("PostPaymentSum is wrong " + postPaymentSum);
        }
        if (nettingSum < 0) {
            throw new ObjectNotValidException("NettingSum is wrong " + nettingSum);
        }
        if (items == null || items.isEmpty()) {
            throw new ObjectNotValidException("Items must be set");
        }
        for (CartItemDto item : items) {
            item.validate();
        }

        // Checked last, because getPaymentSum walks the items, which by now are known to be
        // non-null and valid.
        long paymentSum = getPaymentSum();
        if (paymentSum < 0) {
            throw new ObjectNotValidException("Wrong payment sum " + paymentSum);
        }
    }

    @Override
    public String toString() {
        return "Order{" +
                "items=" + items +
                ", prePaymentSum=" + prePaymentSum +
                ", postPaymentSum=" + postPaymentSum +
                ", nettingSum=" + nettingSum +
                '}';
    }
}
