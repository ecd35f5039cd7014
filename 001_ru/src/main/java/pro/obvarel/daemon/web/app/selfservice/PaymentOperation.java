/*
 * Holds one self-checkout payment as bound from JSON: the order, optional external payments,
 * loyalty data, external order id, receipt and attributes. Fields are final and set only by the
 * constructor, so code that needs a changed order, such as the cash rebuild, creates a new
 * instance. getPaymentSum gives what is left to pay after external payments, and validate checks
 * the order and keeps that remainder from going negative.
 */
package pro.obvarel.daemon.web.app.selfservice;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import pro.obvarel.daemon.module.payment.Order;
import pro.obvarel.daemon.module.payment.Receipt;
import pro.obvarel.model2.data.DataMoleculeDto;
import pro.obvarel.model2.sale.loyalty.LoyaltyOperationDto;
import pro.obvarel.model2.sale.payment.ext.ExtPaymentOperationsDto;
import pro.obvarel.validation.json.ObjectNotValidException;
import pro.obvarel.validation.json.Validatable;
import pro.obvarel.model2.sale.order.ExtOrderIdDto;

import proguard.annotation.Keep;

@Keep
public class PaymentOperation implements Validatable {
    @SerializedName("menuItemId")
    private final Integer menuItemId;

    @SerializedName("loyaltyOperation")
    private final LoyaltyOperationDto loyaltyOperation;

    /**
     * Optional; null counts as zero external payments in both getPaymentSum and validate.
     */
    @SerializedName("extPaymentOperations")
    private final ExtPaymentOperationsDto extPaymentOperations;

    @SerializedName("extOrderId")
    private final ExtOrderIdDto extOrderId;

    /**
     * Required: validate rejects a null order, and getPaymentSum dereferences it directly.
     */
    @SerializedName("order")
    private final Order order;

    @SerializedName("receipt")
    private final Receipt receipt;

    @SerializedName("attributes")
    private final DataMoleculeDto attributes;

    public PaymentOperation(Integer menuItemId, LoyaltyOperationDto loyaltyOperation, ExtPaymentOperationsDto
            extPaymentOperations, ExtOrderIdDto extOrderId, Order order, Receipt receipt, DataMoleculeDto attributes) {
        this.menuItemId = menuItemId;
        this.loyaltyOperation = loyaltyOperation;
        this.extPaymentOperations = extPaymentOperations;
        this.extOrderId = extOrderId;
        this.order = order;
        this.receipt = receipt;
        this.attributes = attributes;
    }

    public Integer getMenuItemId() {
        return menuItemId;
    }

    public ExtPaymentOperationsDto getExtPaymentOperations() {
        return extPaymentOperations;
    }

    public LoyaltyOperationDto getLoyaltyOperation() {
        return loyaltyOperation;
    }

    public ExtOrderIdDto getExtOrderId() {
        return extOrderId;
    }

    public Order getOrder() {
        return order;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    public DataMoleculeDto getAttributes() {
        return attributes;
    }

    /**
     * Order payment sum minus the external total: 1000 with 300 paid externally gives 700, and
     * with no external operations gives 1000.
     */
    public long getPaymentSum() {
        return order.getPaymentSum() - (extPaymentOperations != null ? extPaymentOperations.getTotalSum() :
                0);
    }

    /**
     * Exposes only the external order id, under the key extOrder, which may map to null.
     */
    public Map<String, Object> getPrintObjects() {
        Map<String, Object> objects = new HashMap<>();
        objects.put("extOrder", extOrderId);

        return objects;
    }

    @Override
    public void validate() throws ObjectNotValidException {
        // The order is validated before the external operations, and the balance check runs only
        // when external operations exist: order 500 with 600 external fails, while 500 with 500
        // passes with nothing left to pay.
        if (order == null) {
            throw new ObjectNotValidException("Order is not set");
        }

        order.validate();

        if (extPaymentOperations != null) {
            extPaymentOperations.validate();

            if (order.getPaymentSum() - extPaymentOperations.getTotalSum() < 0) {
                throw new ObjectNotValidException("Order payment sum: " + order.getPaymentSum() + ", ext payment sum:" +
                        " " + extPaymentOperations.getTotalSum());
            }
        }
    }

    @Override
    public String toString() {
        return "PaymentOperation{" +
                "menuItemId=" + menuItemId +
                ", loyaltyOperation=" + loyaltyOperation +
                ", extPaymentOperations=" + extPaymentOperations +
                ", extOrderId=" + extOrderId +
                ", order=" + order +
                ", receipt=" + receipt +
                ", attributes=" + attributes +
                '}';
    }
}
