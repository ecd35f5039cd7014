/*
 * Describes one piece of hardware: its class and type code, an index number, identity strings such
 * as vendor, model, serial, port, three firmware revisions, protocol and driver, plus optional
 * cash data and an update flag with a list. Callers fill it through the constructors and setters.
 * With the no-argument constructor only deviceType, cashInfo and updateList are null, since the
 * other strings default to empty. Equality and hashing use the identity fields but leave out
 * driver, cashInfo, hasUpdate and updateList.
 */
package ru.torteza.hdw.handling;

import java.util.List;

public class DeviceInfo {

    private short deviceClass;
    private String deviceType;
    /**
     * Stays 0 unless the class/type/number constructor sets it; there is no setter for it.
     */
    private short number = 0;
    
    /**
     * These strings start empty rather than null, so toString, equals and hashCode see an empty
     * value for anything never set.
     */
    private String vendor = "";
    private String model = "";
    private String serial = "";
    private String port = "";
    private String firmware = "";
    private String firmware1 = "";
    private String firmware2 = "";
    private String proto = "";
    private String info = "";
    private String driver = "";
    
    /**
     * cashInfo, hasUpdate and updateList take no part in equals or hashCode, so two objects
     * differing only in these fields compare equal.
     */
    private CashInfo cashInfo;
    private boolean hasUpdate;

    private List<String> updateList;

    public DeviceInfo() {
    }

    /**
     * Sets class and type only; number keeps its default 0 and all descriptive strings stay empty.
     */
    public DeviceInfo(short deviceClass, String deviceType) {
        this.deviceClass = deviceClass;
        this.deviceType = deviceType;
    }

    public DeviceInfo(short deviceClass, String deviceType, short number) {
        this.deviceClass = deviceClass;
        this.deviceType = deviceType;
        this.number = number;
    }

    /**
     * Leaves deviceClass and number at 0 and deviceType null; the remaining string fields stay
     * empty.
     */
    public DeviceInfo(String vendor, String model, String driver) {
        this.vendor = vendor;
        this.model = model;
        this.driver = driver;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getVendor() {
        return vendor;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public String getFirmware1() {
        return firmware1;
    }

    public void setFirmware1(String firmware1) {
        this.firmware1 = firmware1;
    }

    public String getFirmware2() {
        return firmware2;
    }

    public void setFirmware2(String firmware2) {
        this.firmware2 = firmware2;
    }

    public String getProto() {
        return proto;
    }

    public void setProto(String proto) {
        this.proto = proto;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public short getDeviceClass() {
        return deviceClass;
    }

    public void setDeviceClass(short deviceClass) {
        this.deviceClass = deviceClass;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }
    
    public short getNumber() {
        return number;
    }

    public CashInfo getCashInfo() {
        return cashInfo;
    }

    public void setCashInfo(CashInfo cashInfo) {
        this.cashInfo = cashInfo;
    }
    
    public boolean isHasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }
    
    public List<String> getUpdateList() {
        return updateList;
    }
    
    /**
     * Stores the list reference as given, so the caller's later changes to it show through
     * getUpdateList and toString.
     */
    public void setUpdateList(List<String> updateList) {
        this.updateList = updateList;
    }

    @Override
    public String toString() {
        // Prints every field, including driver and the cash and update data that equals ignores,
        // so two equal objects can print differently.
        return "DeviceInfo{"+"deviceClass="+deviceClass+", deviceType="+deviceType+", number="+number+", vendor="+vendor+", model="+model+", serial="+serial+", port="+port+", firmware="+firmware+", firmware1="+firmware1+", firmware2="+firmware2+", proto="+proto+", info="+info+", driver="+driver+", cashInfo="+cashInfo+", hasUpdate="+hasUpdate+", updateList="+updateList+'}';
    }

    @Override
    public int hashCode() {
        // Folds the same twelve fields that equals compares, multiplying by 41 before each step
        // and counting null strings as 0, so equal objects always hash alike; with deviceClass 3
        // the first step gives 41*7+3 = 290, and int overflow in later steps simply wraps.
        int hash = 7;
        hash = 41 * hash + this.deviceClass;
        hash = 41 * hash + (this.deviceType != null ? this.deviceType.hashCode() : 0);
        hash = 41 * hash + this.number;
        hash = 41 * hash + (this.vendor != null ? this.vendor.hashCode() : 0);
        hash = 41 * hash + (this.model != null ? this.model.hashCode() : 0);
        hash = 41 * hash + (this.serial != null ? this.serial.hashCode() : 0);
        hash = 41 * hash + (this.port != null ? this.port.hashCode() : 0);
        hash = 41 * hash + (this.firmware != null ? this.firmware.hashCode() : 0);
        hash = 41 * hash + (this.firmware1 != null ? this.firmware1.hashCode() : 0);
        hash = 41 * hash + (this.firmware2 != null ? this.firmware2.hashCode() : 0);
        hash = 41 * hash + (this.proto != null ? this.proto.hashCode() : 0);
        hash = 41 * hash + (this.info != null ? this.info.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class match rather than instanceof, so a subclass instance never equals a plain
        // DeviceInfo.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DeviceInfo other = (DeviceInfo) obj;
        if (this.deviceClass != other.deviceClass) {
            return false;
        }
        // Each string check treats two nulls as equal and null against any non-null value as
        // different.
        if ((this.deviceType == null) ? (other.deviceType != null) : !this.deviceType.equals(other.deviceType)) {
            return false;
        }
        if (this.number != other.number) {
            return false;
        }
        if ((this.vendor == null) ? (other.vendor != null) : !this.vendor.equals(other.vendor)) {
            return false;
        }
        if ((this.model == null) ? (other.model != null) : !this.model.equals(other.model)) {
            return false;
        }
        if ((this.serial == null) ? (other.serial != null) : !this.serial.equals(other.serial)) {
            return false;
        }
        if ((this.port == null) ? (other.port != null) : !this.port.equals(other.port)) {
            return false;
        }
        if ((this.firmware == null) ? (other.firmware != null) : !this.firmware.equals(other.firmware)) {
            return false;
        }
        if ((this.firmware1 == null) ? (other.firmware1 != null) : !this.firmware1.equals(other.firmware1)) {
            return false;
        }
        if ((this.firmware2 == null) ? (other.firmware2 != null) : !this.firmware2.equals(other.firmware2)) {
            return false;
        }
        if ((this.proto == null) ? (other.proto != null) : !this.proto.equals(other.proto)) {
            return false;
        }
        if ((this.info == null) ? (other.info != null) : !this.info.equals(other.info)) {
            return false;
        }
        // Reached only when all twelve compared fields match; driver and the cash and update
        // fields are never consulted.
        return true;
    }

}
