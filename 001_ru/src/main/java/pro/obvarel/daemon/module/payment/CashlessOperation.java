/*
 * Holds the inputs of one cashless payment: the order being paid, the listener to notify, receipt
 * print options, extra objects for the ticket template, and loyalty and external payment data. The
 * order is required and every other reference may be null. Getters hand back the stored references
 * as given. Two values are derived rather than stored: the sum still to be paid, and the name of
 * the ticket template.
 */
package pro.obvarel.daemon.module.payment;

import java.util.Map;

import pro.obvarel.model2.sale.MachineId;
import pro.obvarel.model2.sale.loyalty.LoyaltyOperationDto;
import pro.obvarel.model2.sale.payment.ext.ExtPaymentOperationsDto;

public class CashlessOperation {
    private final long operationId;
    private final MachineId machineId;
    private final String accessCode;
    private final Order order;
    private final PaymentListener listener;
    private final Receipt receipt;
    private final Map<String, Object> printObjects;
    private final LoyaltyOperationDto loyaltyOperation;
    private final ExtPaymentOperationsDto extPaymentOperations;

    public CashlessOperation(long operationId, MachineId machineId, String accessCode,
                             Order order, PaymentListener listener, Receipt receipt,
                             Map<String, Object> printObjects,
                             LoyaltyOperationDto loyaltyOperation,
                             ExtPaymentOperationsDto extPaymentOperations) {
        // The order is the only argument checked, because getPayableSum and the print job read it
        // with no null check of their own.
        if (order == null) {
            throw new IllegalArgumentException("Order is null");
        }
        this.operationId = operationId;
        this.machineId = machineId;
        this.accessCode = accessCode;
        this.order = order;
        this.listener = listener;
        this.receipt = receipt;
        this.printObjects = printObjects;
        this.loyaltyOperation = loyaltyOperation;
        this.extPaymentOperations = extPaymentOperations;
    }

    public long getId() {
        return operationId;
    }

    public MachineId getMachineId() {
        return machineId;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public Order getOrder() {
        return order;
    }

    public PaymentListener getListener() {
        return listener;
    }

    /**
     * The order's payment sum, less the total of the external payment operations, or less nothing
     * when there are none. For example, a payment sum of 1000 with external operations totalling
     * 300 leaves 700 to pay.
     */
    public long getPayableSum() {
        return order.getPaymentSum() - (extPaymentOperations  != null ? extPaymentOperations.getTotalSum() : 0);
    }

    /**
     * The receipt's template is used only when a receipt exists and its template is non-null and
     * non-empty. Otherwise the name falls back to "sale.vm", so a blank name never reaches the
     * template engine.
     */
    public String getTemplate() {
        return receipt != null && receipt.getTemplate() != null && !receipt.getTemplate().isEmpty() ?
                receipt.getTemplate() : "sale.vm";
    }

    public Receipt getReceipt() {
        return receipt;
    }

    public Map<String, Object> getPrintObjects() {
        return printObjects;
    }

    public LoyaltyOperationDto getLoyaltyOperation() {
        return loyaltyOperation;
    }

    public ExtPaymentOperationsDto getExtPaymentOperations() {
        return extPaymentOperations;
    }

    @Override
    public String toString() {
        return "CashlessOperation{" +
                "id=" + operationId +
                ", machineId=" + machineId +
                ", accessCode='" + accessCode + '\'' +
                ", order=" + order +
                ", listener=" + listener +
                ", receipt=" + receipt +
                ", printObjects=" + printObjects +
                ", loyaltyOperation=" + loyaltyOperation +
                ", extPaymentOperations=" + extPaymentOperations +
                '}';
    }
}
