/*
 * Immutable aggregate of one dispenser's settings, passed to DispenserFactory.create. Its type
 * selects the implementation factory, and its type and number form the device id. The fields are
 * only stored, never checked or copied. The nested CardType, Capacity and Dispensing objects are
 * mutable beans, so their contents can still change through the references returned here.
 */
package ru.torteza.hdw.dev.cvd;

import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hdw.dev.barcode.BarcodeSource;
import ru.torteza.hdw.dev.cvd.machine.EmulatorConfig;

public class DispenserConfiguration {
    private final String type;
    private final String port;
    private final int number;
    private final CardType cardType;
    private final Capacity capacity;
    private final Dispensing dispensing;
    private final BarcodeSource barcodeScanner;
    /**
     * Kept as a plain string and not compiled here.
     */
    private final String validateRegex;
    private final EmulatorConfig emulatorConfig;

    public DispenserConfiguration(String type, String port, int number, CardType cardType, Capacity capacity, Dispensing dispensing, BarcodeSource barcodeScanner, String validateRegex, EmulatorConfig emulatorConfig) {
        this.type = type;
        this.port = port;
        this.number = number;
        this.cardType = cardType;
        this.capacity = capacity;
        this.dispensing = dispensing;
        this.barcodeScanner = barcodeScanner;
        this.validateRegex = validateRegex;
        this.emulatorConfig = emulatorConfig;
    }

    public String getType() {
        return type;
    }

    public String getPort() {
        return port;
    }

    public int getNumber() {
        return number;
    }

    public Capacity getCapacity() {
        return capacity;
    }

    public CardType getCardType() {
        return cardType;
    }

    public Dispensing getDispensing() {
        return dispensing;
    }

    public BarcodeSource getBarcodeScanner() {
        return barcodeScanner;
    }

    public String getValidateRegex() {
        return validateRegex;
    }

    public DeviceId getDeviceId() {
        // Builds a new DeviceId on every call from the category 15, the type and the number. Two
        // configurations with the same type and number therefore give equal inputs.
        return new DeviceId(15, type, number);
    }

    public EmulatorConfig getEmulatorConfig() {
        return emulatorConfig;
    }

    @Override
    public String toString() {
        // emulatorConfig is left out of the text.
        final StringBuilder sb = new StringBuilder("DispenserConfiguration{");
        sb.append("type='").append(type).append('\'');
        sb.append(", port='").append(port).append('\'');
        sb.append(", number=").append(number);
        sb.append(", cardType=").append(cardType);
        sb.append(", capacity=").append(capacity);
        sb.append(", dispensing=").append(dispensing);
        sb.append(", barcodeScanner=").append(barcodeScanner);
        sb.append(", validateRegex='").append(validateRegex).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
