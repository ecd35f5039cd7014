/*
 * Holds the fields of a long status reply: counters, inn, the short Status, a date and two
 * FirmwareInfo values. Only swVersion, shortStatus and date have getters. Equality and hashing
 * cover every field except date.
 */
package ru.torteza.hdw.proto.shtrih;

import java.util.Date;

public class LongStatus {
    private final int checkNumber;
    private final int factoryNumber;
    private final int availableRecordsFm;
    private final long inn;
    private final Status shortStatus;
    private final Date date;
    private final FirmwareInfo swVersion;
    private final FirmwareInfo fmVersion;

    public LongStatus(int checkNumber, int factoryNumber, int availableRecordsFm, long inn, Status shortStatus, Date date, FirmwareInfo swVersion, FirmwareInfo fmVersion) {
        this.checkNumber = checkNumber;
        this.factoryNumber = factoryNumber;
        this.availableRecordsFm = availableRecordsFm;
        this.inn = inn;
        this.shortStatus = shortStatus;
        this.date = date;
        this.swVersion = swVersion;
        this.fmVersion = fmVersion;
    }

    public FirmwareInfo getSwVersion() {
        return swVersion;
    }

    public Status getShortStatus() {
        return shortStatus;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because the test uses instanceof, a subclass instance can compare equal to a LongStatus.
        if (!(o instanceof LongStatus)) return false;

        LongStatus that = (LongStatus) o;

        if (checkNumber != that.checkNumber) return false;
        if (factoryNumber != that.factoryNumber) return false;
        if (availableRecordsFm != that.availableRecordsFm) return false;
        if (inn != that.inn) return false;
        // shortStatus, swVersion and fmVersion are dereferenced here and in hashCode, so they must
        // not be null. date is not compared, so two replies with different dates can be equal.
        if (!shortStatus.equals(that.shortStatus)) return false;
        if (!swVersion.equals(that.swVersion)) return false;
        return fmVersion.equals(that.fmVersion);

    }

    @Override
    public int hashCode() {
        int result = checkNumber;
        result = 31 * result + factoryNumber;
        result = 31 * result + availableRecordsFm;
        // Folds the 64-bit inn into an int by XOR of its halves. E.g. 0x1_0000_0002 ^ 1 is
        // 0x1_0000_0003, whose low 32 bits are 3.
        result = 31 * result + (int) (inn ^ (inn >>> 32));
        result = 31 * result + shortStatus.hashCode();
        result = 31 * result + swVersion.hashCode();
        result = 31 * result + fmVersion.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "LongStatus{" +
                "checkNumber=" + checkNumber +
                ", factoryNumber=" + factoryNumber +
                ", availableRecordsFm=" + availableRecordsFm +
                ", inn=" + inn +
                ", shortStatus=" + shortStatus +
                ", date=" + date +
                ", swVersion=" + swVersion +
                ", fmVersion=" + fmVersion +
                '}';
    }
}
