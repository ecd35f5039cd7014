/*
 * Immutable holder for a hopper's setup answer: unit type, firmware, main country code, protocol
 * version and the list of coins the hopper handles.
 */
package ru.torteza.hardware.proto.essp;

/**
 * Setup of a coin hopper, read by the setup request.
 */
public class HopperSetup {
    /**
     * Has no getter; the field is only stored.
     */
    private final SSP.UnitType unitType;
    private final String firmware;
    private final String mainCountryCode;
    private final int proto;
    private final Banknote[] coins;

    public HopperSetup(SSP.UnitType unitType, String firmware, String mainCountryCode, int proto, Banknote[] coins) {
        this.unitType = unitType;
        this.firmware = firmware;
        this.mainCountryCode = mainCountryCode;
        this.proto = proto;
        // The array is stored and later returned as is, not copied, so any change a caller makes
        // to it is seen through getCoins.
        this.coins = coins;
    }

    public String getFirmware() {
        return firmware;
    }

    public String getMainCountryCode() {
        return mainCountryCode;
    }

    public int getProto() {
        return proto;
    }

    public Banknote[] getCoins() {
        return coins;
    }
}
