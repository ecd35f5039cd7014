/*
 * Static helpers that turn scanner text fields into typed values: dates by pattern, birth dates
 * kept in the past, and gender letters.
 */
package ru.torteza.hardware.scanner;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ScannerUtils {
    private static final Logger logger = LoggerFactory
            .getLogger(ScannerUtils.class.getName());

    @SuppressWarnings("unused")
    private final static SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Null input gives null, and text that does not match the pattern is logged and also gives
     * null. Callers therefore cannot tell a missing date from a bad one. An invalid pattern still
     * throws.
     */
    public static LocalDate parseDate(String date, String pattern) throws ScannerConvertException {
        if (date == null) {
            return null;
        }
        try {
            return LocalDate.parse(date, DateTimeFormatter.ofPattern(pattern));
        } catch (DateTimeParseException e) {
            logger.info("Error on convert date", e);
            return null;
        }
    }

    /**
     * Разбор даты рождения: дата в будущем сдвигается на сто лет назад
     */
    public static LocalDate parseBirthDate(String date, String pattern) throws ScannerConvertException {
        final LocalDate parsedLocalDate = parseDate(date, pattern);
        if (parsedLocalDate == null) {
            return null;
        }
        // Handles two-digit years: a parse that lands 20 years after today is taken as 80 years
        // before it.
        if (parsedLocalDate.isAfter(LocalDate.now())) {
            return parsedLocalDate.minusYears(100L);
        }

        return parsedLocalDate;
    }

    /**
     * Accepts f or m in either case; null or anything else gives Unknown.
     */
    public static Person.Gender parseGender(String gender) {
        if ("f".equalsIgnoreCase(gender)) {
            return Person.Gender.Female;
        }

        if ("m".equalsIgnoreCase(gender)) {
            return Person.Gender.Male;
        }

        return Person.Gender.Unknown;
    }
}
