/*
 * Holds the setup values reported for a validator, set once through the constructor and read
 * through getters. The arrays are stored and returned as given, without copying, so changing a
 * returned array changes what this object holds. unitType has no getter and appears only in
 * toString.
 */
package ru.torteza.hardware.proto.essp;

import java.util.Arrays;

public class ValidatorSetup {
    private final SSP.UnitType unitType;
    private final String firmware;
    private final String mainCountryCode;

    private final Banknote[] banknotes;
    private final int [] secures;
    private final int multiplier;
    private final int proto;

    public ValidatorSetup(
        SSP.UnitType unitType,
        String firmware,
        String mainCountryCode,
        Banknote[] banknotes,
        int[] secures,
        int multiplier,
        int proto){
        this.unitType = unitType;
        this.firmware = firmware;
        this.mainCountryCode = mainCountryCode;
        this.banknotes = banknotes;
        this.secures = secures;
        this.multiplier = multiplier;
        this.proto = proto;
    }

    public String getFirmware() {
        return firmware;
    }

    public String getMainCountryCode() {
        return mainCountryCode;
    }

    public Banknote[] getBanknotes() {
        return banknotes;
    }

    public int getMultiplier() {
        return multiplier;
    }

    public int[] getSecures() {
        return secures;
    }

    public int getProto() {
        return proto;
    }

    /**
     * Arrays are printed element by element through Arrays.toString, and a null array prints as
     * null.
     */
    @Override
    public String toString() {
        return "ValidatorSetup{" +
                "unitType=" + unitType +
                ", firmware='" + firmware + '\'' +
                ", mainCountryCode='" + mainCountryCode + '\'' +
                ", banknotes=" + Arrays.toString(banknotes) +
                ", secures=" + Arrays.toString(secures) +
                ", multiplier=" + multiplier +
                ", proto=" + proto +
                '}';
    }
}
