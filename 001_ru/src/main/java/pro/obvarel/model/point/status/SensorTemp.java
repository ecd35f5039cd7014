/*
 * Immutable reading of one sensor's temperature, pairing a sensor type code (only 0, CPU, is
 * listed in the schema) with an integer temperature value.
 */
package pro.obvarel.model.point.status;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(description = "Температура датчика")
public class SensorTemp {

    @SerializedName("sensorType")
    @Schema(description = "Тип датчика:\n" +
            "0 - CPU",
            example = "0", allowableValues = {"0"},
            requiredMode = Schema.RequiredMode.REQUIRED)
    private final int sensorType;


    @SerializedName("temp")
    @Schema(description = "Температура датчика", example = "436",
            requiredMode = Schema.RequiredMode.REQUIRED)
    private final int temp;

    /**
     * Both ints are stored as given, with no check of sensorType against the allowed codes, so
     * unlisted types pass through unchanged.
     */
    public SensorTemp(int sensorType, int temp) {
        this.sensorType = sensorType;
        this.temp = temp;
    }


    /**
     * Prints both raw ints, for example SensorTempDto{sensorType=0, temp=436}.
     */
    @Override
    public String toString() {
        return "SensorTempDto{" +
                "sensorType=" + sensorType +
                ", temp=" + temp +
                '}';
    }
}
