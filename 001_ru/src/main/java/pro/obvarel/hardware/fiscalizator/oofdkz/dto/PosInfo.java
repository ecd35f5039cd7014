/*
 * Holds the point-of-sale title and address from the pos key of the registration JSON, exposed
 * only through getters.
 */
package pro.obvarel.hardware.fiscalizator.oofdkz.dto;

import com.google.gson.annotations.SerializedName;

public class PosInfo {
    @SerializedName("title")
    private String title;
    @SerializedName("address")
    private String address;

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String toString() {
        return "PosInfo{" +
                "title='" + title + '\'' +
                ", address='" + address + '\'' +
                '}';
    }
}
