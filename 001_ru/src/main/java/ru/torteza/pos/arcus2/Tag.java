/*
 * Maps transaction tag identifiers, held as hex text, to names. valueOf turns raw tag bytes back
 * into a constant.
 */
package ru.torteza.pos.arcus2;

import ru.torteza.io.ByteUtil;

enum Tag {
    AMOUNT("9F02"),
    DATE("1F1D"),
    TRANSACTION_CURRENCY_CODE("5F2A"),
    PAN("5A"),
    CARDHOLDER_NAME("5F20"),
    APP_ID("4F"),
    APP_LABEL("50"),
    TERMINAL_ID("9F1C"),
    AUTH_CODE("89"),
    RRN("1F03"),
    COMMISSION("1F8170"),
    CARD_NAME("1f26");

    private String value;

    Tag(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static Tag valueOf(byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException("Data is null");
        }
        // The hex text is compared ignoring case, so the lower-case 1f26 still matches. An
        // unmatched tag throws instead of returning a default.
        String str = ByteUtil.toHex(data).replace(" ","");
        for (Tag tag : Tag.values()) {
            if (tag.value.equalsIgnoreCase(str)) {
                return tag;
            }
        }
        throw new IllegalArgumentException("Unknown tag: " + str);
    }
}
