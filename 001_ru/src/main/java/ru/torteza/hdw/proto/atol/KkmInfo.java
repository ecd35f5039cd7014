/*
 * Keeps the fields of a device type reply as final values. Only the type, model and model name
 * have getters, while version, subversion and factory number are seen only through toString.
 */
package ru.torteza.hdw.proto.atol;

/**
 * Device type reply (command 0xA5): protocol type, version, model id, factory number and name.
 */
public class KkmInfo {
    private final int deviceType;
    private final int version;
    private final int subversion;
    private final int model;
    private final String factoryNumber;
    private final String modelName;

    public KkmInfo(int deviceType, int version, int subversion, int model, String factoryNumber, String modelName) {
        this.deviceType = deviceType;
        this.version = version;
        this.subversion = subversion;
        this.model = model;
        this.factoryNumber = factoryNumber;
        this.modelName = modelName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getModel() {
        return model;
    }

    public String getModelName() {
        return modelName;
    }

    @Override
    public String toString() {
        // Joins version and subversion with a dot, so version 4 with subversion 2 prints as 4.2.
        return "KkmInfo{" +
                "deviceType=" + deviceType +
                ", version=" + version + "." + subversion +
                ", model=" + model +
                ", factoryNumber='" + factoryNumber + '\'' +
                ", modelName='" + modelName + '\'' +
                '}';
    }
}
