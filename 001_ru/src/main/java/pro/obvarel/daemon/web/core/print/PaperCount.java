/*
 * JSON model carrying one integer under "value", used by the paper count set and add requests.
 */
package pro.obvarel.daemon.web.core.print;

import com.google.gson.annotations.SerializedName;

public class PaperCount {

    @SerializedName("value")
    private int value;

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "PaperCount{" +
                "value=" + value +
                '}';
    }
}
