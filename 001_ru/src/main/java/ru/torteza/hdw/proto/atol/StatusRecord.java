/*
 * Holds a record number, date and sum as final values with getters. The Date object is stored and
 * returned as given, so a change made to it outside the record also changes the record.
 */
package ru.torteza.hdw.proto.atol;

import java.util.Date;

/**
 * Numbered record with its date and amount, e.g. field 52.
 */
public class StatusRecord {
    private final int number;
    private final Date date;
    private final long sum;

    public StatusRecord(int number, Date date, long sum) {
        this.number = number;
        this.date = date;
        this.sum = sum;
    }

    public int getNumber() {
        return number;
    }

    public Date getDate() {
        return date;
    }

    public long getSum() {
        return sum;
    }

    @Override
    public String toString() {
        return "StatusRecord{" + "number=" + number + ", date=" + date + ", sum=" + sum + '}';
    }
}
