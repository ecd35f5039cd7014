/*
 * Maps a letter currency code to its numeric code by exact, case-sensitive comparison against five
 * known codes.
 */
package ru.ralriro.currency;

public final class CurrencyCodes {
    
    public static int numericCode(String code) {
        if ("RUB".equals(code)) {
            return 643;
        }
        if ("AZN".equals(code)) {
            return 944;
        }
        if ("KZT".equals(code)) {
            return 398;
        }
        if ("EUR".equals(code)) {
            return 978;
        }
        if ("USD".equals(code)) {
            return 840;
        }
        // Any other input, including null, lowercase or RUR, falls back to 643, the RUB value.
        return 643;
    }

}
