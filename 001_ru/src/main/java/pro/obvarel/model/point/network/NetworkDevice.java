/*
 * Describes one network interface as an immutable value that Gson maps to and from JSON under the
 * keys name, ipv4, mac and mtu, with Swagger annotations documenting the same fields for the API
 * schema. The constructor stores its four arguments without checks. Equality, hashing and the text
 * form all use those same four fields, so two instances built from equal values compare equal and
 * hash alike.
 */
package pro.obvarel.model.point.network;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

@Schema(description = "Сетевой интерфейс")
public class NetworkDevice {

    @Schema(description = "Название", requiredMode = Schema.RequiredMode.REQUIRED, example = "USB-modem")
    @SerializedName("name")
    private final String name;

    @Schema(description = "IP-адрес (v4)", requiredMode = Schema.RequiredMode.REQUIRED, example = "192.168.0.107")
    @SerializedName("ipv4")
    private final String ipv4;

    @Schema(description = "Mac-адрес", requiredMode = Schema.RequiredMode.REQUIRED, example = "01:02:03:04:05:06")
    @SerializedName("mac")
    private final String mac;

    @Schema(description = "Уровень сигнала?", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("mtu")
    private final int mtu;


    public NetworkDevice(String name, String ipv4, String mac, int mtu) {
        this.name = name;
        this.ipv4 = ipv4;
        this.mac = mac;
        this.mtu = mtu;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NetworkDevice that = (NetworkDevice) o;
        // ipv4 and mac are compared through Objects.equals, so two devices whose addresses are
        // both null count as equal on those fields.
        return mtu == that.mtu &&
                name.equals(that.name) &&
                Objects.equals(ipv4, that.ipv4) &&
                Objects.equals(mac, that.mac);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, ipv4, mac, mtu);
    }

    @Override
    public String toString() {
        // The output starts with the label NetworkDeviceParamsDto rather than the class name, so
        // log searches must use that label.
        return "NetworkDeviceParamsDto{" +
                "name='" + name + '\'' +
                ", ipv4='" + ipv4 + '\'' +
                ", mac='" + mac + '\'' +
                ", mtu=" + mtu +
                '}';
    }
}
