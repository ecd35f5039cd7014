/*
 * Reads the fiscal identifier and QR code text from a JSON response. Each field stays null when
 * its key is absent, and there are no setters.
 */
package pro.obvarel.hardware.fiscalizator.oofdkz.dto;

import com.google.gson.annotations.SerializedName;

public class OofdTicketDto {
    @SerializedName("fiscal_id")
    private String fiscalId;
    @SerializedName("qr_code")
    private String qrCode;

    public String getFiscalId() {
        return fiscalId;
    }

    public String getQrCode() {
        return qrCode;
    }

    @Override
    public String toString() {
        return "OofdTicketDto{" +
                "fiscalId='" + fiscalId + '\'' +
                ", qrCode='" + qrCode + '\'' +
                '}';
    }
}
