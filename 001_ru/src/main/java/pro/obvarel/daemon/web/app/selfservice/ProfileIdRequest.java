/*
 * JSON body of the sbp start; a missing profileId leaves the field at 0.
 */
package pro.obvarel.daemon.web.app.selfservice;

import com.google.gson.annotations.SerializedName;

public class ProfileIdRequest {

    @SerializedName("profileId")
    private int profileId;

    public int getProfileId() {
        return profileId;
    }
}
