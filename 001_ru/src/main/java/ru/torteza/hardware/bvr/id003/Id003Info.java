/*
 * Immutable holder of the fields that Id003Protocol.parseInfo extracts from the device
 * identification string. Id003Device reads model, stacker type, interface and software version
 * through the getters. modelCode, country and softwareBuild appear only in toString, which the
 * probe logs.
 */
package ru.torteza.hardware.bvr.id003;

public class Id003Info {
     /**
      * parseInfo always passes 0 here.
      */
     private final int modelCode;
    private final String country;
    private final String modelNo;
    private final String stackerType;
    private final String interfaceType;
    private final String softwareVersion;
    /**
     * Filled by parseInfo with the third piece of the identification string.
     */
    private final String softwareBuild;


    public Id003Info(int modelCode, String country, String modelNo, String stackerType, String interfaceType, String softwareVersion, String softwareBuild) {
        this.modelCode = modelCode;
        this.country = country;
        this.modelNo = modelNo;
        this.stackerType = stackerType;
        this.interfaceType = interfaceType;
        this.softwareVersion = softwareVersion;
        this.softwareBuild = softwareBuild;
    }

    public String getInterfaceType() {
        return interfaceType;
    }

    public String getModelNo() {
        return modelNo;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public String getStackerType() {
        return stackerType;
    }

    @Override
    public String toString() {
        return "Info{" +
                "modelCode=" + modelCode +
                ", country='" + country + '\'' +
                ", modelNo='" + modelNo + '\'' +
                ", stackerType='" + stackerType + '\'' +
                ", interfaceType='" + interfaceType + '\'' +
                ", softwareVersion='" + softwareVersion + '\'' +
                ", softwareBuild='" + softwareBuild + '\'' +
                '}';
    }
}
