/*
 * Immutable pair of manufacturer and model parsed from a Zebra device-id reply, with a model check
 * used by ZebraSearch.
 */
package ru.torteza.hardware.pos.ttp2000;

public class ZebraDeviceId {

    private final String manufacturer;
    private final String model;

    public ZebraDeviceId(String manufacturer, String model) {
        this.manufacturer = manufacturer;
        this.model = model;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public boolean isTtp20() {
        // Case-sensitive substring test anywhere in the model, so "TTP 2030" passes while "ttp
        // 2030" or a null model fails.
        return model != null && model.contains("TTP") && model.contains("20");
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ZebraDeviceId");
        sb.append("{manufacturer='").append(manufacturer).append('\'');
        sb.append(", model='").append(model).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
