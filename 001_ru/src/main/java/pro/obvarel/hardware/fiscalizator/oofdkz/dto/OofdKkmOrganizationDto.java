/*
 * Holds the organization part of a register's registration data as read from JSON. Only inn and
 * title have getters; address, taxationType and okved appear only in toString.
 */
package pro.obvarel.hardware.fiscalizator.oofdkz.dto;

import com.google.gson.annotations.SerializedName;

public class OofdKkmOrganizationDto {
    @SerializedName("title")
    private String title;
    @SerializedName("address")
    private String address;
    @SerializedName("inn")
    private String inn;
    /**
     * An absent taxation_type key leaves this int at 0.
     */
    @SerializedName("taxation_type")
    private int taxationType;
    @SerializedName("okved")
    private String okved;

    public String getInn() {
        return inn;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "OofdKkmOrganizationDto{" +
                "title='" + title + '\'' +
                ", address='" + address + '\'' +
                ", inn='" + inn + '\'' +
                ", taxationType=" + taxationType +
                ", okved='" + okved + '\'' +
                '}';
    }
}
