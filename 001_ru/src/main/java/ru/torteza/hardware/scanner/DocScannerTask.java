/*
 * Validated request for one scan: a bit mask of accepted DocType values, an ISO 3166-1 alpha-3
 * country code and the listener that gets the outcome. The constructor rejects bad input, so every
 * instance holds a positive mask, a known country code and a non-null listener.
 */
package ru.torteza.hardware.scanner;

import java.util.Locale;

/**
 * Задача для сканни документа
 */
public class DocScannerTask {
    private final int docTypesMask;
    private final String countryCode;

    private final ScannerListener listener;

    /**
     * Each value except UNKNOWN is a single bit, and a mask is their sum; for example, PASSPORT
     * plus ID gives 2 + 16 = 18. ALL is its own bit, not the sum of the others.
     */
    public enum DocType {
        UNKNOWN(0),
        ALL(1),
        PASSPORT(2),
        DRIVER_LICENSE(4),
        INTERNATIONAL_PASSPORT(8),
        ID(16);

        private int value;

        DocType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public DocScannerTask(int docTypesMask, String countryCode,
                          ScannerListener listener) {
        // Zero and negative masks are rejected; the mask's bits are not checked against DocType.
        if (docTypesMask <= 0) {
            throw new IllegalArgumentException("No document type selected");
        }
        if (countryCode == null) {
            throw new IllegalArgumentException("Country code is null");
        }

        // The check ignores case, but the code is stored as given: "rus" passes and getCountryCode
        // returns "rus".
        if (!Locale
                .getISOCountries(
                        Locale.IsoCountryCode.PART1_ALPHA3)
                .contains(countryCode.toUpperCase(Locale.ENGLISH))) {
            throw new IllegalArgumentException("Unknown country code: " +
                                                       countryCode
                    .toUpperCase(Locale.ENGLISH));
        }
        if (listener == null) {
            throw new IllegalArgumentException("Listener is null");
        }

        this.docTypesMask = docTypesMask;
        this.countryCode = countryCode;
        this.listener = listener;
    }

    /**
     * Маска допустимых типов документов
     *
     * @return целое со сложением типов DocType
     */
    public int getDocTypesMask() {
        return docTypesMask;
    }

    /**
     * ISO 3166-1 alpha-3
     *
     * @return строка
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Получить объект для создания уведомления об успехе или ошибке
     *
     * @return объект
     */
    public ScannerListener getListener() {
        return listener;
    }

    @Override
    public String toString() {
        return "DocScannerTask{" +
                "docTypesMask=" + docTypesMask +
                ", countryCode=" + countryCode +
                '}';
    }
}
