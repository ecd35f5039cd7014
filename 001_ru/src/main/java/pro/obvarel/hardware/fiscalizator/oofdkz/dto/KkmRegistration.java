/*
 * Groups the organization, register and point-of-sale parts of a registration record, read from
 * the JSON keys org, kkm and pos. It is nested as reg_info inside OofdKkmStateDto and is only read
 * through getters.
 */
package pro.obvarel.hardware.fiscalizator.oofdkz.dto;

import com.google.gson.annotations.SerializedName;

public class KkmRegistration {
    @SerializedName("org")
    private OofdKkmOrganizationDto organization;
    @SerializedName("kkm")
    private KkmInfo kkmInfo;
    @SerializedName("pos")
    private PosInfo posInfo;

    public OofdKkmOrganizationDto getOrganization() {
        return organization;
    }

    public KkmInfo getKkmInfo() {
        return kkmInfo;
    }

    public PosInfo getPosInfo() {
        return posInfo;
    }

    @Override
    public String toString() {
        return "KkmRegistration{" +
                "organization=" + organization +
                ", kkmInfo=" + kkmInfo +
                ", posInfo=" + posInfo +
                '}';
    }
}
