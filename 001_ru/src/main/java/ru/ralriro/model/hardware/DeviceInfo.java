/*
 * Carries descriptive data about one hardware device (identity, vendor and firmware strings, cash
 * and update data, a validity date and a mounting position) as a serializable value annotated for
 * Gson and Swagger. Instances are meant to come from the nested DeviceInfoBuilder, which checks
 * class, type and number before calling the all-fields constructor; the other constructors skip
 * those checks. Equality and hashing compare the identity and description fields plus validity.
 * They leave out driver, cashInfo, hasUpdate, updateList and position, so two objects that differ
 * only there count as equal.
 */
package ru.ralriro.model.hardware;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import proguard.annotation.Keep;

/**
 * Keep tells ProGuard not to remove or rename this class.
 */
@ApiModel(description = "Информация об устройстве")
@Keep
public class DeviceInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @ApiModelProperty(value = "Класс устройства", example = "1", required = true, position = 1)
    private int deviceClass;

    @ApiModelProperty(value = "Тип устройства", example = "stub", required = true, position = 2)
    private String deviceType;
    /**
     * Stays 0 when a deprecated constructor does not set it; the builder accepts 0 to 100.
     */
    @ApiModelProperty(value = "Номер устройства", example = "2", required = true, position = 3)
    private int number = 0;

    /**
     * The descriptive strings default to empty rather than null, so objects from the short
     * constructors print and compare with empty values. The all-fields constructor still stores
     * null if it is given null.
     */
    @ApiModelProperty(value = "Производитель устройства", example = "Demo-vendor", position = 4)
    private String vendor = "";
    @ApiModelProperty(value = "Модель устройства", example = "STUB, 00", position = 5)
    private String model = "";
    @ApiModelProperty(value = "Серийный номер", example = "A000001", position = 6)
    private String serial = "";
    @ApiModelProperty(value = "Порт/адрес устройства", example = "/dev/ttyACM0", position = 7)
    private String port = "";
    @ApiModelProperty(value = "Версия прошивки", example = "1.0.0", position = 8)
    private String firmware = "";
    @ApiModelProperty(value = "Версия прошивки 1", example = "2.0.0", position = 9)
    private String firmware1 = "";
    @ApiModelProperty(value = "Версия прошивки", example = "3.0.0", position = 10)
    private String firmware2 = "";
    @ApiModelProperty(value = "Протокол работы", example = "stub", position = 11)
    private String proto = "";
    @ApiModelProperty(value = "Доп информация", example = "width:80, margin:1, scroll:0, eject:0, enc:866", position = 12)
    private String info = "";
    @ApiModelProperty(value = "Версия драйвера", example = "c2.0.2/2.0.1", position = 13)
    private String driver = "";

    /**
     * Hidden from the generated API documentation; cashInfo, hasUpdate and updateList also play no
     * part in equals or hashCode.
     */
    @ApiModelProperty(hidden = true)
    private CashInfo cashInfo;



    @ApiModelProperty(hidden = true)
    private boolean hasUpdate;
    @ApiModelProperty(hidden = true)
    private List<String> updateList;

    /**
     * A calendar date with no time or zone; the builder derives it from a Date in the system
     * default zone.
     */
    @SerializedName("validity")
    private LocalDate validity;

    /**
     * Null unless set, and excluded from equals and hashCode.
     */
    @ApiModelProperty(value = "Позиция установки устройства", example = "BottomCenter", position = 18)
    private DevicePosition position;

    /**
     * Leaves deviceClass and number at 0 and deviceType, cashInfo, updateList, validity and
     * position null; none of the builder's range checks run here.
     */
    @Deprecated
    public DeviceInfo() { }

    @Deprecated
    public DeviceInfo(int deviceClass, String deviceType) {
        this.deviceClass = deviceClass;
        this.deviceType = deviceType;
    }

    @Deprecated
    public DeviceInfo(int deviceClass, String deviceType, int number) {
        this.deviceClass = deviceClass;
        this.deviceType = deviceType;
        this.number = number;
    }

    /**
     * Sets only vendor, model and driver; deviceClass stays 0 and deviceType null.
     */
    @Deprecated
    public DeviceInfo(String vendor, String model, String driver) {
        this.vendor = vendor;
        this.model = model;
        this.driver = driver;
    }

    /**
     * Stores every argument as given, without validation or copying; DeviceInfoBuilder.build
     * applies its range checks before calling this.
     */
    public DeviceInfo(int deviceClass, String deviceType, int number, String vendor, String model, String serial, String port, String firmware,
                      String firmware1, String firmware2, String proto, String info, String driver,
                      CashInfo cashInfo, boolean hasUpdate, List<String> updateList, LocalDate validity, DevicePosition position) {
        this.deviceClass = deviceClass;
        this.deviceType = deviceType;
        this.number = number;
        this.vendor = vendor;
        this.model = model;
        this.serial = serial;
        this.port = port;
        this.firmware = firmware;
        this.firmware1 = firmware1;
        this.firmware2 = firmware2;
        this.proto = proto;
        this.info = info;
        this.driver = driver;
        this.cashInfo = cashInfo;
        this.hasUpdate = hasUpdate;
        this.updateList = updateList;
        this.validity = validity;
        this.position = position;
    }

    public String getVendor() {
        return vendor;
    }

    public String getModel() {
        return model;
    }

    /**
     * model takes part in equals and hashCode, so changing it on an instance already held in a
     * hash-based collection leaves it filed under the old hash.
     */
    @Deprecated
    public void setModel(String model) {
        this.model = model;
    }

    public String getPort() {
        return port;
    }

    public String getSerial() {
        return serial;
    }

    public String getFirmware() {
        return firmware;
    }

    public String getFirmware1() {
        return firmware1;
    }

    public String getFirmware2() {
        return firmware2;
    }

    public String getProto() {
        return proto;
    }

    public String getInfo() {
        return info;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public int getDeviceClass() {
        return deviceClass;
    }

    public String getDriver() {
        return driver;
    }

    /**
     * driver is outside equals and hashCode, so changing it does not affect equality.
     */
    @Deprecated
    public void setDriver(String driver) {
        this.driver = driver;
    }

    public int getNumber() {
        return number;
    }

    public CashInfo getCashInfo() { return cashInfo; }

    public boolean isHasUpdate() {
        return hasUpdate;
    }

    public List<String> getUpdateList() {
        return updateList;
    }

    public LocalDate getValidity() {
        return validity;
    }

    public DevicePosition getPosition() { return position; }

    /**
     * Starts at 7 and, for each compared field, multiplies the running value by 41 before adding
     * that field's hash; int overflow simply wraps. Nulls contribute 0 through Objects.hashCode.
     * The field set matches equals exactly, which keeps equal objects at equal hashes.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 41 * hash + this.deviceClass;
        hash = 41 * hash + Objects.hashCode(this.deviceType);
        hash = 41 * hash + this.number;
        hash = 41 * hash + Objects.hashCode(this.vendor);
        hash = 41 * hash + Objects.hashCode(this.model);
        hash = 41 * hash + Objects.hashCode(this.serial);
        hash = 41 * hash + Objects.hashCode(this.port);
        hash = 41 * hash + Objects.hashCode(this.firmware);
        hash = 41 * hash + Objects.hashCode(this.firmware1);
        hash = 41 * hash + Objects.hashCode(this.firmware2);
        hash = 41 * hash + Objects.hashCode(this.proto);
        hash = 41 * hash + Objects.hashCode(this.info);
        hash = 41 * hash + Objects.hashCode(this.validity);
        return hash;
    }

    /**
     * Requires the exact same runtime class, so a subclass instance never equals a plain
     * DeviceInfo. It then compares fields in order and returns at the first difference;
     * Objects.equals treats two nulls as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DeviceInfo other = (DeviceInfo) obj;
        if (this.deviceClass != other.deviceClass) {
            return false;
        }
        if (!Objects.equals(this.deviceType, other.deviceType)) {
            return false;
        }
        if (this.number != other.number) {
            return false;
        }
        if (!Objects.equals(this.vendor, other.vendor)) {
            return false;
        }
        if (!Objects.equals(this.model, other.model)) {
            return false;
        }
        if (!Objects.equals(this.serial, other.serial)) {
            return false;
        }
        if (!Objects.equals(this.port, other.port)) {
            return false;
        }
        if (!Objects.equals(this.firmware, other.firmware)) {
            return false;
        }
        if (!Objects.equals(this.firmware1, other.firmware1)) {
            return false;
        }
        if (!Objects.equals(this.firmware2, other.firmware2)) {
            return false;
        }
        if (!Objects.equals(this.proto, other.proto)) {
            return false;
        }
        return Objects.equals(this.info, other.info) && Objects.equals(this.validity, other.validity);
    }

    /**
     * Lists every field, including those equals ignores, so two equal objects can print
     * differently.
     */
    @Override
    public String toString() {
        return "DeviceInfo(deviceClass=" + this.getDeviceClass() + ", deviceType=" + this.getDeviceType() +
                ", number=" + this.getNumber() + ", vendor=" + this.getVendor() +
                ", model=" + this.getModel() + ", serial=" + this.getSerial() +
                ", port=" + this.getPort() + ", firmware=" + this.getFirmware() +
                ", firmware1=" + this.getFirmware1() + ", firmware2=" + this.getFirmware2() +
                ", proto=" + this.getProto() + ", info=" + this.getInfo() + ", driver=" + this.getDriver() +
                ", cashInfo=" + this.getCashInfo() +
                ", hasUpdate=" + this.isHasUpdate() + ", updateList=" + this.getUpdateList() +
                ", validity=" + this.getValidity() + ", position=" + this.getPosition() + ")";
    }

    /**
     * Fixes class, type and number at construction, where they are range-checked; optional strings
     * start empty and objects null until set. Each with method returns this for chaining. build
     * can be called repeatedly, each time producing a new DeviceInfo from the current values.
     */
    public static class DeviceInfoBuilder {
        private final int deviceClass;
        private final String deviceType;
        private final int number;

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
        private CashInfo cashInfo;
        private boolean hasUpdate;
        private List<String> updateList;
        private LocalDate validity;
        private DevicePosition position;

        /**
         * Uses device number 0.
         */
        public DeviceInfoBuilder(int deviceClass, String deviceType) {
            this(deviceClass, deviceType, 0);
        }

        /**
         * Throws IllegalArgumentException for a class or number outside 0 to 100 inclusive and for
         * a null or empty type. For example, (5, "stub", 101) fails with "Wrong device number:
         * 101".
         */
        public DeviceInfoBuilder(int deviceClass, String deviceType, int number) {
            if (deviceClass < 0 || deviceClass > 100) {
                throw new IllegalArgumentException("Wrong device class: " + deviceClass);
            }

            if (deviceType == null || deviceType.isEmpty()) {
                throw new IllegalArgumentException("Wrong device type: " + deviceType);
            }

            if (number < 0 || number > 100) {
                throw new IllegalArgumentException("Wrong device number: " + number);
            }

            this.deviceClass = deviceClass;
            this.deviceType = deviceType;
            this.number = number;
        }

        /**
         * Takes class, type and number from the given DeviceId, so the same checks apply; a null
         * id fails with NullPointerException at the first getter call.
         */
        public DeviceInfoBuilder(DeviceId id) {
            this(id.getDeviceClass(), id.getType(), id.getNumber());
        }

        /**
         * The with methods do not check their arguments; passing null here replaces the empty
         * default with null.
         */
        public DeviceInfoBuilder withVendor(final String vendor) {
            this.vendor = vendor;
            return this;
        }

        public DeviceInfoBuilder withModel(final String model) {
            this.model = model;
            return this;
        }

        public DeviceInfoBuilder withSerial(final String serial) {
            this.serial = serial;
            return this;
        }

        public DeviceInfoBuilder withPort(final String port) {
            this.port = port;
            return this;
        }

        public DeviceInfoBuilder withFirmware(final String firmware) {
            this.firmware = firmware;
            return this;
        }

        public DeviceInfoBuilder withFirmware1(final String firmware1) {
            this.firmware1 = firmware1;
            return this;
        }

        public DeviceInfoBuilder withFirmware2(final String firmware2) {
            this.firmware2 = firmware2;
            return this;
        }

        public DeviceInfoBuilder withProto(final String proto) {
            this.proto = proto;
            return this;
        }

        public DeviceInfoBuilder withInfo(final String info) {
            this.info = info;
            return this;
        }

        /**
         * True only after a non-empty info has been set; with the empty default it returns false.
         */
        public boolean hasInfo() {
            return info != null && !info.isEmpty();
        }

        public DeviceInfoBuilder withDriver(final String driver) {
            this.driver = driver;
            return this;
        }

        public DeviceInfoBuilder withCashInfo(CashInfo cashInfo) {
            this.cashInfo = cashInfo;
            return this;
        }

        public DeviceInfoBuilder withHasUpdate(boolean hasUpdate) {
            this.hasUpdate = hasUpdate;
            return this;
        }

        /**
         * Keeps the caller's list object itself, so later changes to that list show through in
         * every DeviceInfo built from this builder.
         */
        public DeviceInfoBuilder withUpdateList(List<String> updateList) {
            this.updateList = updateList;
            return this;
        }

        /**
         * A null date is ignored and leaves any earlier validity in place.
         */
        public DeviceInfoBuilder withValidity(Date date) {
            if (date != null) {
                // Converts the instant to a local date in the JVM's default zone. For example, an
                // instant at 22:00 UTC yields the next day's date when the default zone is UTC+3,
                // but the same day in UTC.
                this.validity = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            }
            return this;
        }

        public DeviceInfoBuilder withPosition(DevicePosition position) {
            this.position = position;
            return this;
        }
        /**
         * Passes all current values to the all-fields constructor without copying, so successive
         * builds share the same cashInfo and updateList objects.
         */
        public DeviceInfo build() {
            return new DeviceInfo(deviceClass, deviceType, number, vendor, model, serial, port, firmware, firmware1,
                    firmware2, proto, info, driver, cashInfo, hasUpdate, updateList, validity, position);
        }
    }
}
