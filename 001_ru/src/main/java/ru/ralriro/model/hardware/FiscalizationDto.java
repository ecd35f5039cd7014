/*
 * Holds the result of one fiscal document: operation type, optional tax system, sum, device,
 * registry and storage numbers, creation time, shift and document counters, a barcode and a sign.
 * All fields are final, set once in the constructor and only read afterward. Gson maps most fields
 * under explicit names and the rest under their field names.
 */
package ru.ralriro.model.hardware;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import proguard.annotation.Keep;

@Keep
public class FiscalizationDto {

    /**
     * Приход
     */
    public static final int TYPE_SALE = 1;

    /**
     * A marker string for values that are not available; nothing in this class assigns it.
     */
    public static final String NA = "n/a";

    @SerializedName("operationType")
    private final int operationType;

    /**
     * Integer rather than int, so it may be null when no tax system is given.
     */
    @SerializedName("taxSystem")
    private final Integer taxSystem;

    /**
     * Kept as a long integer; the class defines no unit for it.
     */
    @SerializedName("sum")
    private final long sum;

    @SerializedName("deviceNumber")
    private final String deviceNumber;

    @SerializedName("registryNumber")
    private final String registryNumber;

    @SerializedName("storageNumber")
    private final String storageNumber;

    /**
     * Without SerializedName, Gson uses the field name created; docNumber, barcode and sign
     * likewise use their own names.
     */
    private final Date created;

    @SerializedName("shiftNumber")
    private final int shiftNumber;

    @SerializedName("shiftDocNumber")
    private final int shiftDocNumber;

    private final int docNumber;

    private final String barcode;

    private final String sign;

    /**
     * Stores each argument as given, with no checks. The Date is kept as the same object, so later
     * changes to it by the caller show through getCreated.
     */
    public FiscalizationDto(int operationType,
                            Integer taxSystem,
                            long sum,
                            String deviceNumber,
                            String registryNumber,
                            String storageNumber,
                            Date created,
                            int shiftNumber,
                            int shiftDocNumber,
                            int docNumber,
                            String barcode,
                            String sign) {
        this.operationType = operationType;
        this.taxSystem = taxSystem;
        this.sum = sum;
        this.deviceNumber = deviceNumber;
        this.registryNumber = registryNumber;
        this.storageNumber = storageNumber;
        this.created = created;
        this.shiftNumber = shiftNumber;
        this.shiftDocNumber = shiftDocNumber;
        this.docNumber = docNumber;
        this.barcode = barcode;
        this.sign = sign;
    }

    public int getOperationType() {
        return operationType;
    }

    public Integer getTaxSystem() {
        return taxSystem;
    }

    public long getSum() {
        return sum;
    }

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public String getRegistryNumber() {
        return registryNumber;
    }

    public String getStorageNumber() {
        return storageNumber;
    }

    public Date getCreated() {
        return created;
    }

    public int getShiftNumber() {
        return shiftNumber;
    }

    public int getShiftDocNumber() {
        return shiftDocNumber;
    }

    public int getDocNumber() {
        return docNumber;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getSign() {
        return sign;
    }

    @Override
    public String toString() {
        // Prints every field, with null shown as the word null.
        return "FiscalizationDto(operationType=" + this.getOperationType() + ", taxSystem=" + this.getTaxSystem() + ", sum=" + this.getSum() + ", deviceNumber=" + this.getDeviceNumber() + ", registryNumber=" + this.getRegistryNumber() + ", storageNumber=" + this.getStorageNumber() + ", created=" + this.getCreated() + ", shiftNumber=" + this.getShiftNumber() + ", shiftDocNumber=" + this.getShiftDocNumber() + ", docNumber=" + this.getDocNumber() + ", barcode=" + this.getBarcode() + ", sign=" + this.getSign() + ")";
    }
}
