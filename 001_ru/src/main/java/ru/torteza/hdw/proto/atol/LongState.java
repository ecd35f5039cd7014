/*
 * Mutable holder for an extended device status: cashier, device number, flag bits, factory number,
 * software version, check number, check state and a date. Fields are filled through setters; only
 * the flags have a getter. equals and hashCode cover every field except the date. Two snapshots
 * that differ only in date therefore compare equal and hash alike. toString does include the date
 * and prints the cashier under the label kassir.
 */
package ru.torteza.hdw.proto.atol;

import java.util.Date;
import java.util.Objects;

import ru.torteza.hdw.BitMask;

public class LongState {

    private int cashier;
    private int kkmNumber;
    /**
     * Null until setFlags is called; equals and hashCode handle null through Objects.
     */
    private BitMask flags;
    private String factoryNumber;
    private String softwareVersion;
    private short checkNumber;
    private int checkState;
    private Date date;

    public void setCheckNumber(short checkNumber) {
        this.checkNumber = checkNumber;
    }

    public void setCheckState(int checkState) {
        this.checkState = checkState;
    }

    public void setFactoryNumber(String factoryNumber) {
        this.factoryNumber = factoryNumber;
    }

    public BitMask getFlags() {
        return flags;
    }

    /**
     * Each call replaces the mask with a new BitMask built from the raw int under the key lstate.
     */
    public void setFlags(int flags) {
        this.flags = new BitMask(LongState.class, "lstate", flags);
    }

    public void setCashier(int cashier) {
        this.cashier = cashier;
    }

    public void setKkmNumber(int kkmNumber) {
        this.kkmNumber = kkmNumber;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * The date is left out here as in hashCode, which keeps the two consistent.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final LongState other = (LongState) obj;
        if (this.cashier != other.cashier) {
            return false;
        }
        if (this.kkmNumber != other.kkmNumber) {
            return false;
        }
        // checkNumber is a short compared by value; in hashCode it is widened to int, so negative
        // values add a negative term.
        if (this.checkNumber != other.checkNumber) {
            return false;
        }
        if (this.checkState != other.checkState) {
            return false;
        }
        if (!Objects.equals(this.factoryNumber, other.factoryNumber)) {
            return false;
        }
        if (!Objects.equals(this.softwareVersion, other.softwareVersion)) {
            return false;
        }
        return Objects.equals(this.flags, other.flags);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Multiplying by 89 may overflow int; the wrap-around is harmless for hashing.
        hash = 89 * hash + this.cashier;
        hash = 89 * hash + this.kkmNumber;
        hash = 89 * hash + Objects.hashCode(this.flags);
        hash = 89 * hash + Objects.hashCode(this.factoryNumber);
        hash = 89 * hash + Objects.hashCode(this.softwareVersion);
        hash = 89 * hash + this.checkNumber;
        hash = 89 * hash + this.checkState;
        return hash;
    }

    @Override
    public String toString() {
        return "LongState{"
                + "kassir=" + cashier
                + ", kkmNumber=" + kkmNumber
                + ", flags=" + flags
                + ", factoryNumber='" + factoryNumber + '\''
                + ", softwareVersion='" + softwareVersion + '\''
                + ", checkNumber=" + checkNumber
                + ", checkState=" + checkState
                + ", date=" + date
                + '}';
    }

}
