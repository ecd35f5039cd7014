/*
 * Carries what a device reports after fiscalizing an operation: receipt identity, seller and
 * market details, device numbers, QR code text, fiscal id and extra named attributes. The fields
 * are final, but the Date and the attributes map are stored as given, without copying. A caller
 * that keeps the map or mutates the Date therefore changes what this result returns. getAttribute
 * offers null-tolerant lookup of a single attribute.
 */
package pro.obvarel.hardware.fiscalizator;

import java.util.Date;
import java.util.Map;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;
import proguard.annotation.KeepGettersSetters;

/**
 * These ProGuard annotations keep the class, its members and its accessors from being removed or
 * renamed when shrinking.
 */
@Keep
@KeepClassMembers
@KeepGettersSetters
public class FiscalizatorResult {
    private final Date date;
    private final String legalName;
    private final String taxNumber;
    private final String marketName;
    private final String marketAddress;
    private final String deviceSerialNumber;
    private final String deviceRegistrationNumber;
    private final String qrCode;
    private final String fiscalId;
    /**
     * Extra values by name. It may be null or empty, and getAttribute handles both cases.
     */
    private final Map<String, String> attributes;

    /**
     * No argument is checked, so any getter may return null.
     */
    public FiscalizatorResult(Date date, String legalName, String taxNumber, String marketName, String marketAddress, String deviceSerialNumber, String deviceRegistrationNumber, String qrCode, String fiscalId, Map<String, String> attributes) {
        this.date = date;
        this.legalName = legalName;
        this.taxNumber = taxNumber;
        this.marketName = marketName;
        this.marketAddress = marketAddress;
        this.deviceSerialNumber = deviceSerialNumber;
        this.deviceRegistrationNumber = deviceRegistrationNumber;
        this.qrCode = qrCode;
        this.fiscalId = fiscalId;
        this.attributes = attributes;
    }

    public Date getDate() {
        return date;
    }

    public String getLegalName() {
        return legalName;
    }

    public String getTaxNumber() {
        return taxNumber;
    }

    public String getMarketName() {
        return marketName;
    }

    public String getMarketAddress() {
        return marketAddress;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getFiscalId() {
        return fiscalId;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    /**
     * Returns null when the map is null or empty, or when the name is null. For example,
     * getAttribute(null) on a populated map returns null without calling get(null), which some Map
     * types reject.
     */
    public String getAttribute(String name) {
        if (attributes == null || attributes.isEmpty() || name == null) {
            return null;
        }
        return attributes.get(name);
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }


    public String getDeviceRegistrationNumber() {
        return deviceRegistrationNumber;
    }

    @Override
    public String toString() {
        // Includes every field, including the attributes map.
        return "FiscalizatorResult{" +
                "date=" + date +
                ", legalName='" + legalName + '\'' +
                ", taxNumber='" + taxNumber + '\'' +
                ", marketName='" + marketName + '\'' +
                ", marketAddress='" + marketAddress + '\'' +
                ", deviceSerialNumber='" + deviceSerialNumber + '\'' +
                ", deviceRegistrationNumber='" + deviceRegistrationNumber + '\'' +
                ", qrCode='" + qrCode + '\'' +
                ", fiscalId='" + fiscalId + '\'' +
                ", attributes=" + attributes +
                '}';
    }
}
