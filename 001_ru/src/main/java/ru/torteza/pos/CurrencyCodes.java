/*
 * Turns an alphabetic currency code into its numeric code, checking three fixed entries first and
 * otherwise asking java.util.Currency, which throws for unknown codes.
 */
package ru.torteza.pos;

import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public final class CurrencyCodes {
    private static final Map<String, Integer> numericCodes = new HashMap<>();

    static {
        numericCodes.put("RUB", 643);
        numericCodes.put("RUR", 810);
        numericCodes.put("BYN", 933);
    }

    public static int toNumericCode(String code) {
        Integer res = numericCodes.get(code);
        if (res != null) {
            return res;
        }
        return Currency.getInstance(code).getNumericCode();
    }
}
