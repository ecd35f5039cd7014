/*
 * Wraps the list of network interfaces that is sent under the JSON key devices, with Swagger
 * annotations documenting it for the API schema.
 */
package pro.obvarel.model.point.network;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

@Schema(description = "Сетевые интерфейсы")
public class NetworkDevices {

    @Schema(description = "Список сетевых интерфейсов", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("devices")
    private final List<NetworkDevice> devices;


    public NetworkDevices(List<NetworkDevice> devices) {
        // Null is refused but an empty list is accepted; the caller's list is kept by reference,
        // so later changes to it show in this object.
        if (devices == null) {
            throw new IllegalArgumentException("Devices is null");
        }
        this.devices = devices;
    }


    @Override
    public String toString() {
        return "NetworkDevices{" +
                "devices=" + devices +
                '}';
    }
}
