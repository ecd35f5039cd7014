/*
 * Builds the query string for a receipt QR code from the print time, amount, fiscal number,
 * document number and fiscal sign. Both formatters are created on each call, so no formatter state
 * is shared between threads.
 */
package ru.torteza.hardware.kkm;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Построитель строки QR-кода на чеке ККТ
 */
public class ReceiptQueryBuilder {

    public static String buildReceiptUrl(Date printingDate, long cents,
                                         String fiscalNumber, int fiscalDoc, String fiscalSign) {
        DecimalFormat decimalFormat = createAmountFormat();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd'T'HHmm");
        // Time is formatted in the default time zone, to the minute. For the amount, 12345 cents
        // gives s=123.45 and 500 cents gives s=5.00.
        return "t=" + formatter.format(printingDate) +
                "&s=" + decimalFormat.format(cents * 1.0 / 100) +
                "&fn=" + fiscalNumber +
                "&i=" + fiscalDoc +
                "&fp=" + fiscalSign +
                "&n=1";
    }

    private static DecimalFormat createAmountFormat() {
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setMinimumFractionDigits(2);
        DecimalFormatSymbols otherSymbols = decimalFormat.getDecimalFormatSymbols();
        // Forces a dot separator whatever the locale and turns grouping off, so 123456 cents
        // prints as 1234.56, not 1,234.56.
        otherSymbols.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(otherSymbols);
        decimalFormat.setGroupingUsed(false);
        return decimalFormat;
    }
}
