/*
 * Callbacks on a payment's progress; the print job calls onPrinted, onPaid and onFinished in that
 * order.
 */
package pro.obvarel.daemon.module.payment;

import pro.obvarel.model2.sale.payment.PaymentDto;

public interface PaymentListener {
    void onPaymentResult(PaymentResult result);

    void onPrinted(PrintResult printResult);

    void onPaid(PaymentDto paymentDto, PrintResult printResult);

    void onFinished();
}
