/*
 * Immutable identification of a bill acceptor: part number and serial number as read from the
 * device, plus model and firmware that CcnetProtocol splits from the part number at its first
 * hyphen.
 */
package ru.torteza.hardware.bvr.ccnet;

class CcnetInfo {

    private final String model;
    private final String firmware;
    /**
     * The whole trimmed part number; model and firmware are derived from it, and both equal it
     * when no hyphen is present.
     */
    private final String partNumber;
    private final String serialNumber;

    public CcnetInfo(String model, String firmware, String partNumber, String serialNumber) {
        this.model = model;
        this.firmware = firmware;
        this.partNumber = partNumber;
        this.serialNumber = serialNumber;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getModel() {
        return model;
    }

    public String getFirmware() {
        return firmware;
    }

    @Override
    public String toString() {
        return "CcnetInfo{" + "model='" + model + '\''
                + ", firmware='" + firmware + '\''
                + ", partNumber='" + partNumber + '\''
                + ", serialNumber='" + serialNumber + '\'' + '}';
    }
}
