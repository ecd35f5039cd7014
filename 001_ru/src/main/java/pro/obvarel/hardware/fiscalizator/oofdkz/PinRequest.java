/*
 * Request body for the device-list call, which Gson serializes as a single pin field.
 */
package pro.obvarel.hardware.fiscalizator.oofdkz;

import com.google.gson.annotations.SerializedName;

class PinRequest {
    @SerializedName("pin")
    private final String pin;

    public PinRequest(String pin) {
        this.pin = pin;
    }
}
