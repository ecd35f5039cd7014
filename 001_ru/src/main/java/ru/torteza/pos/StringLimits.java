package ru.torteza.pos;

public final class StringLimits {
    public static String truncateText(String str) {
        return truncate(str, 60);
    }

    public static String truncateLongText(String str) {
        return truncate(str, 100);
    }

    public static String truncateShortText(String str) {
        return truncate(str, 20);
    }

    public static int parseIntLimited(int value) {
        return Integer.parseInt(truncate(value + "", 5));
    }

    public static String truncateMediumText(String str) {
        return truncate(str, 50);
    }

    public static String truncateLabel(String str) {
        return truncate(str, 60);
    }

    /**
     * truncate string to 1000 chars
     */
    public static String truncateMemo(String str) {
        return truncate(str, 1000);
    }

    public static long clampToIntRange(long value) {
        long lessThanMinInt = Integer.MIN_VALUE;
        long greaterThanMaxInt = Integer.MAX_VALUE;
        if (value < lessThanMinInt) {
            return lessThanMinInt;
        }
        if(value > greaterThanMaxInt) {
            return greaterThanMaxInt;
        }
        return value;
    }

    private static String truncate(String value, int maxLength) {
        if (value == null) {
            return value;
        }
        int length = value.length();
        if (length > maxLength) {
            length = maxLength;
        }
        value = value.substring(0, length);

        // strip \0 characters
        value = value.replaceAll("\u0000", "");

        return value;
    }
}
