/*
 * Holds one cash register's identity, read from JSON by Gson through the SerializedName key
 * mappings. Only the serial number and fnsKkmId have getters; the other fields are visible only
 * through toString.
 */
package pro.obvarel.hardware.fiscalizator.oofdkz.dto;

import com.google.gson.annotations.SerializedName;

public class KkmInfo {
    @SerializedName("kkm_id")
    private String kkmId;
    @SerializedName("serial_number")
    private String serialNumber;
    @SerializedName("fns_kkm_id")
    private String fnsKkmId;
    @SerializedName("terminal_number")
    private String terminalNumber;
    @SerializedName("point_of_payment_number")
    private String pointOfPaymentNumber;

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getFnsKkmId() {
        return fnsKkmId;
    }

    @Override
    public String toString() {
        // kkmId is printed under the label id, so log lines do not match the JSON key kkm_id.
        return "KkmInfo{" +
                "id='" + kkmId + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", fnsKkmId='" + fnsKkmId + '\'' +
                ", terminalNumber='" + terminalNumber + '\'' +
                ", pointOfPaymentNumber='" + pointOfPaymentNumber + '\'' +
                '}';
    }
}
