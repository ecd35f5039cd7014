/*
 * Wraps the numbered fields parsed from a response's print data. It gives access to the operator
 * name, merchant info and footer text, trimming stray newlines from multi-line values.
 */
package ru.torteza.pos.inpas2;

import java.util.Map;

public class ResponseData {

    private final Map<Integer, String> fields;

    public ResponseData(Map<Integer, String> fields) {
        this.fields = fields;
    }

    public String getOperatorName() {
        String nickname = fields.get(222);
        if (nickname == null) {
            return "n/a";
        }
        nickname = nickname.trim();
        // Only names of 1 to 20 characters after trimming are accepted. Longer or empty values
        // give "n/a".
        if (!nickname.isEmpty() && nickname.length() <= 20) {
            return nickname;
        }
        return "n/a";
    }

    public String getMerchantInfo() {
        return getValue(218);
    }

    public String getFooter() {
        return getValue(223);
    }

    /**
     * Merchant info, field 218, takes precedence. The footer, field 223, is used only when 218 is
     * absent.
     */
    public String getReceiptText() {
        String merchantInfo = getMerchantInfo();
        if (merchantInfo != null) {
            return merchantInfo;
        }
        return getFooter();
    }

    /**
     * Removes up to two trailing newlines and one leading newline, so "\nA\n\n" becomes "A". Other
     * whitespace is kept.
     */
    private String getValue(int field) {
        String result = fields.get(field);
        if (result == null) return null;
        if (result.endsWith("\n")) {
            result = result.substring(0, result.length()-1);
        }
        if (result.endsWith("\n")) {
            result = result.substring(0, result.length()-1);
        }
        if (result.startsWith("\n")) {
            result = result.substring(1);
        }
        return result;
    }
}
