/*
 * Adds one payment attribute to a fiscal operation, describing what paid for the sale. A card
 * payment with a non-blank reference number comes first, then an SBP payment, then the first
 * external payment operation. When none applies, nothing is added. Each attribute uses the same
 * fixed header of three semicolon-separated names. Its value joins the transaction id, the amount
 * and a fixed payment-type label with semicolons.
 */
package pro.obvarel.daemon.module.payment;

import pro.obvarel.model2.sale.payment.PaymentDto;
import pro.obvarel.model2.sale.payment.ext.ExtPaymentOperationDto;
import pro.obvarel.model2.sale.payment.sbp.SbpPaymentDto;

import ru.ralriro.model.hardware.CardPaymentResult;
import ru.torteza.hdw.dev.printer.FiscalOperationBuilder;

class PaymentReceiptPrinter {

    /**
     * Only the card branch requires a non-blank id; the SBP and external branches use whatever id
     * they hold. The external branch reads only the first operation in its list.
     */
    public static void printPayments(FiscalOperationBuilder op, PaymentDto payment) {
        CardPaymentResult card = payment.getCardPayment();
        SbpPaymentDto sbp = payment.getSbpPayment();
        if (card != null && card.getRefNum() != null && !card.getRefNum().isBlank()) {
            op.addAttribute("\u041d\u043e\u043c\u0435\u0440 \u0442\u0440\u0430\u043d\u0437\u0430\u043a\u0446\u0438\u0438;" +
                    "\u0421\u0443\u043c\u043c\u0430;" +
                    "\u0422\u0438\u043f \u043e\u0441\u043d\u043e\u0432\u043d\u043e\u0439 \u043e\u043f\u043b\u0430\u0442\u044b",
                    card.getRefNum() + ";" +
                            formatAmount(card.getPaymentSum().getValue()) + ";" +
                            "\u041a\u0440\u0435\u0434\u041a\u0430\u0440\u0442\u0430");
        } else if (sbp != null) {
            op.addAttribute("\u041d\u043e\u043c\u0435\u0440 \u0442\u0440\u0430\u043d\u0437\u0430\u043a\u0446\u0438\u0438;" +
                    "\u0421\u0443\u043c\u043c\u0430;" +
                    "\u0422\u0438\u043f \u043e\u0441\u043d\u043e\u0432\u043d\u043e\u0439 \u043e\u043f\u043b\u0430\u0442\u044b",
                    sbp.getExtTxnId() + ";" +
                            formatAmount(sbp.getSbpOperation().getSum()) + ";" +
                            "\u0421\u0411\u041f");
        } else if (payment.getExtPaymentOperations() != null) {
            ExtPaymentOperationDto ext = payment.getExtPaymentOperations().getOperations().get(0);
            op.addAttribute("\u041d\u043e\u043c\u0435\u0440 \u0442\u0440\u0430\u043d\u0437\u0430\u043a\u0446\u0438\u0438;" +
                            "\u0421\u0443\u043c\u043c\u0430;" +
                            "\u0422\u0438\u043f \u043e\u0441\u043d\u043e\u0432\u043d\u043e\u0439 \u043e\u043f\u043b\u0430\u0442\u044b",
                    ext.getExtTxnId() + ";" +
                            formatAmount(ext.getSum()) + ";" +
                            "\u0421\u0435\u0440\u0442\u0438\u0444\u0438\u043a\u0430\u0442");
        }
    }

    /**
     * Turns an amount in hundredths into a two-decimal string, so 12345 becomes 123.45.
     * String.format without a locale uses the default locale, so the separator may be a comma.
     */
    private static String formatAmount(long value) {
        return String.format("%.2f", value * 1.0 / 100);
    }
}
