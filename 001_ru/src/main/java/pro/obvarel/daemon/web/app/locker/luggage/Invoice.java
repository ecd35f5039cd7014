/*
 * Holds an invoice bound from the JSON fields sum, hours and product, exposed through getters and
 * checked by validate, which also runs the product's own validation.
 */
package pro.obvarel.daemon.web.app.locker.luggage;

import com.google.gson.annotations.SerializedName;

import pro.obvarel.model2.sale.product.ProductDto;
import pro.obvarel.validation.json.ObjectNotValidException;
import pro.obvarel.validation.json.Validatable;

public class Invoice implements Validatable {
    @SerializedName("sum")
    private long sum;

    @SerializedName("hours")
    private int hours;

    @SerializedName("product")
    private ProductDto product;

    public long getSum() {
        return sum;
    }

    public ProductDto getProduct() {
        return product;
    }

    public int getHours() {
        return hours;
    }

    @Override
    public String toString() {
        return "Invoice{" +
                "sum=" + sum +
                ", hours=" + hours +
                ", product=" + product +
                '}';
    }

    @Override
    public void validate() throws ObjectNotValidException {
        // Checks run sum, product, hours and stop at the first failure; sum and hours must be
        // strictly positive, so 0 is rejected, and product.validate runs only once all three pass.
        if (sum <= 0) {
            throw new ObjectNotValidException("Wrong sum value: " + sum);
        }
        if (product == null) {
            throw new ObjectNotValidException("Product is not set");
        }
        if (hours <= 0) {
            throw new ObjectNotValidException("Wrong hours value: " + hours);
        }
        product.validate();
    }
}
