/*
 * Guards for currency code strings. String.matches requires the whole string to fit the pattern,
 * so "RUB" passes requireCode while "rub", "RUBL" or null throw IllegalArgumentException.
 */
package ru.ralriro.currency;

public final class CurrencyValidator {

    public static void requireCode(String code) {
        if (code == null || !code.matches("[A-Z]{3}")) {
            throw new IllegalArgumentException("Wrong currency code: " + code);
        }
    }

    public static void requireAltCode(String code) {
        if (code == null || !code.matches("[A-Z]{2,3}")) {
            throw new IllegalArgumentException("Wrong currency alt code: " + code);
        }
    }

}
