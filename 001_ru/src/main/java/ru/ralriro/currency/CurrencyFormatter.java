/*
 * Turns a Sum into display text using the cash profile looked up for its currency; a null Sum or
 * Denomination gives "-".
 */
package ru.ralriro.currency;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class CurrencyFormatter {

    public static String format(Sum value) {
        if (value == null) {
            return "-";
        }
        return formatWithPattern(value, null);
    }

    public static String formatDenomination(Denomination value) {
        if (value == null) {
            return "-";
        }
        return formatWithPattern(value.getNominal(), null);
    }

    public static String formatWithPattern(Sum value, String pattern) {
        if (value == null) {
            return "-";
        }
        try {
            CashProfile profile = CurrencyRegistry.getCashProfile(value.getCurrency());
            Locale locale = profile.getLocale();
            String profileTemplate = profile.getTemplate();
            if (profileTemplate != null) {
                // A profile template is a MessageFormat pattern that receives the raw value
                // divided by the profile scale, as a double.
                return new MessageFormat(profileTemplate, locale).format(new Object[]{1d * value.getValue() / profile.getScale()});
            } else {
                // Without a template the value is read as hundredths, so 12345 prints as the
                // locale's currency form of 123.45.
                return NumberFormat.getCurrencyInstance(locale).format((double) value.getValue() / 100);
            }
        } catch (Throwable ex) {
            // Any Throwable from lookup or formatting, such as a null profile, falls back to the
            // JVM default locale with the same division by 100.
            return NumberFormat.getCurrencyInstance(Locale.getDefault()).format((double) value.getValue() / 100);
        }
    }

}
