/*
 * Pairs a payment with the self-service operation it belongs to, plus an id and a machine id, as
 * input for printing. Both operation and payment are required, and the constructor rejects null
 * for either.
 */
package pro.obvarel.daemon.module.payment;

import pro.obvarel.daemon.web.app.selfservice.PaymentOperation;
import pro.obvarel.model2.sale.MachineId;
import pro.obvarel.model2.sale.payment.PaymentDto;

import proguard.annotation.Keep;

@Keep
public class PrintData {
    private final long id;
    private final MachineId machineId;
    private final PaymentOperation operation;
    private final PaymentDto payment;

    public PrintData(long id, MachineId machineId, PaymentOperation operation, PaymentDto payment) {
        if (operation == null) {
            throw new IllegalArgumentException("Operation is null");
        }
        if (payment == null) {
            throw new IllegalArgumentException("Payment is null");
        }
        this.id = id;
        this.machineId = machineId;
        this.operation = operation;
        this.payment = payment;
    }

    public long getId() {
        return id;
    }

    public MachineId getMachineId() {
        return machineId;
    }

    public PaymentOperation getOperation() {
        return operation;
    }

    public PaymentDto getPayment() {
        return payment;
    }

    /**
     * The same rule as CashlessOperation.getTemplate, but the receipt comes from the operation and
     * the fallback is "default.vm" rather than "sale.vm".
     */
    public String getTemplate() {
        Receipt receipt = operation.getReceipt();
        return receipt != null && receipt.getTemplate() != null && !receipt.getTemplate().isEmpty() ?
                receipt.getTemplate() : "default.vm";
    }

    @Override
    public String toString() {
        return "PrintData{" +
                "id=" + id +
                ", machineId=" + machineId +
                ", operation=" + operation +
                ", payment=" + payment +
                '}';
    }
}
